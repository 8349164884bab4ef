/*
 * Result listener for the persistent-connection unbind. Whatever the outcome, it tracks it under
 * ChannelBind.punbind and then unregisters the IoT token, so the token is released even when the
 * unbind fails.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

public class PersistentUnbindListener implements IOnCallListener {
    final ChannelBindHelper helper;
    /** the token held when the logout's unbind was built: the one its release lets go */
    final String iotToken = IotTokenManager.getIotToken();

    public PersistentUnbindListener(ChannelBindHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(ARequest aRequest, AResponse aResponse) {
        ALog.d(ChannelBindHelper.getTag(), "doPersistentnetBind onSuccess: ");
        SdkTrackerHelper.trackSuccess("ChannelBind.punbind");

        // Unregistration runs after tracking; the success path passes this listener to
        // UnbindIotTokenCallback.
        IotTokenManager.unregisterIotToken(iotToken, new UnbindIotTokenCallback(this));
    }

    @Override
    public void onFailed(ARequest aRequest, AError error) {
        ALog.d(ChannelBindHelper.getTag(), "doPersistentnetBind onFailed: ");
        SdkTrackerHelper.trackFailure("ChannelBind.punbind", error.getCode(), error.getMsg());

        // The failure path uses UnbindIotTokenRetryCallback instead, which, like the success-path
        // callback, only logs the unregister result.
        IotTokenManager.unregisterIotToken(iotToken, new UnbindIotTokenRetryCallback(this));
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
