/*
 * Handles the reply to the token logout request. Success clears the stored token in memory and
 * preferences when it is still the released one, then reports null as the token; failure leaves
 * the token in place and passes on the server's code and message.
 */
package com.aliyun.alink.linksdk;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.IotTokenManager.IotTokenCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

final class UnregisterIotTokenCallback implements IOnCallListener {
    final IotTokenCallback callback;

    UnregisterIotTokenCallback(IotTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(ARequest aBaseRequest, AResponse aBaseOutDo) {
        ALog.i(IotTokenManager.logTag, "unregisterIotToken successfully");

        SdkTrackerHelper.trackSuccess("TotToken.unregisterIotToken");

        // A token a new login registered meanwhile stays.
        if (TextUtils.equals(((TransitoryRequest) aBaseRequest).getOpts().get("token"), IotTokenManager.getIotToken())) {
            IotTokenManager.clearIotToken();
        }
        // Only the caller's callback is notified, never the shared list; it is called directly, so
        // it is required here.
        callback.onSuccess(null);
    }

    @Override
    public void onFailed(ARequest aBaseRequest, AError aBaseError) {
        ALog.e(IotTokenManager.logTag, "fai to unregisterIotToken, code=" + aBaseError.getCode() + ", msg" + aBaseError.getMsg());

        SdkTrackerHelper.trackFailure("TotToken.unregisterIotToken", aBaseError.getCode(), aBaseError.getMsg());

        callback.onFailed(aBaseError.getCode(), aBaseError.getMsg());
    }

    @Override
    public boolean needUISafety() {
        return false;
    }

}
