/*
 * Binds channels once an IoT token has been registered: success binds the persistent connection
 * for the helper and then all of its channels; failure is only logged and is not retried.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.IotTokenManager.IotTokenCallback;
import com.aliyun.alink.linksdk.tools.ALog;

public class IotTokenBindCallback implements IotTokenCallback {

    final ChannelBindHelper helper;

    public IotTokenBindCallback(ChannelBindHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(String iotToken) {
        ALog.d(ChannelBindHelper.getTag(), "registerIotToken succeed");

        ChannelBindHelper.callBindPersistent(helper);
        // The persistent bind call is made before the channel binds.
        ChannelBindHelper.callBindAllChannels(helper, true);
    }

    @Override
    public void onFailed(int code, String msg) {
        ALog.e(ChannelBindHelper.getTag(), "registerIotToken failed: code " + code + " msg " + msg);
    }
}
