/*
 * Logs the outcome of the token unregistration that follows a failed persistent unbind. Both paths
 * only write a debug log, the same as UnbindIotTokenCallback, and no further unregister attempt is
 * made here.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.IotTokenManager.IotTokenCallback;
import com.aliyun.alink.linksdk.tools.ALog;

class UnbindIotTokenRetryCallback implements IotTokenCallback {
    final PersistentUnbindListener parent;

    UnbindIotTokenRetryCallback(PersistentUnbindListener parent) {
        this.parent = parent;
    }
    @Override
    public void onSuccess(String iotToken) {
        ALog.d(ChannelBindHelper.getTag(), "unregisterIotToken succeed");
    }

    @Override
    public void onFailed(int code, String msg) {
        ALog.d(ChannelBindHelper.getTag(), "unregisterIotToken failed: code " + code + " msg " + msg);
    }
}
