/*
 * Handles the reply to the token registration request and broadcasts the outcome to the shared
 * callback list plus the caller's callback. On success the token is read from the "token" field of
 * the JSON body, saved to memory and preferences, and refreshing is cleared before anyone is
 * notified; on failure refreshing is cleared and the server's code and message are passed on.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.IotTokenManager.IotTokenCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.ArrayList;
import java.util.List;

final class RegisterIotTokenCallback implements IOnCallListener {
    final IotTokenCallback callback;

    RegisterIotTokenCallback(IotTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(ARequest aBaseRequest, AResponse aBaseOutDo) {
        ALog.i(IotTokenManager.logTag, "registerIotToken successfully");

        SdkTrackerHelper.trackSuccess("TotToken.registerIotToken");

        // Expects a TransitoryResponse whose data is a JSON string; if the "token" field is
        // missing, fastjson returns null, which is then saved and handed to callbacks.
        String data = (String) ((TransitoryResponse) aBaseOutDo).data;
        String iotToken = JSONObject.parseObject(data).getString("token");
        IotTokenManager.saveIotToken(iotToken);
        // The token is saved before refreshing is cleared and before callbacks run, so a callback
        // that calls getIotToken gets the new value.
        IotTokenManager.refreshing = false;
        List<IotTokenCallback> local = new ArrayList<IotTokenCallback>();
        synchronized (IotTokenManager.callbacks) {
            local.addAll(IotTokenManager.callbacks);
        }
        // Same merge as in RefreshSessionCallback: a caller's callback that is also registered is
        // notified only once.
        if (callback != null && !local.contains(callback)) {
            local.add(callback);
        }

        for (IotTokenCallback iotTokenCallback : local) {
            iotTokenCallback.onSuccess(iotToken);
        }

    }

    @Override
    public void onFailed(ARequest aBaseRequest, AError aBaseError) {
        IotTokenManager.refreshing = false;
        ALog.e(IotTokenManager.logTag, "fai to registerIotToken, code=" + aBaseError.getCode() + ", msg" + aBaseError.getMsg());

        SdkTrackerHelper.trackFailure("TotToken.registerIotToken", aBaseError.getCode(), aBaseError.getMsg());

        List<IotTokenCallback> local = new ArrayList<IotTokenCallback>();
        synchronized (IotTokenManager.callbacks) {
            local.addAll(IotTokenManager.callbacks);
        }
        if (callback != null && !local.contains(callback)) {
            local.add(callback);
        }

        for (IotTokenCallback iotTokenCallback : local) {
            iotTokenCallback.onFailed(aBaseError.getCode(), aBaseError.getMsg());
        }
    }

    @Override
    public boolean needUISafety() {
        return false;
    }

}
