/*
 * Logs the outcome of the token unregistration that follows a successful persistent unbind.
 * Neither path notifies anyone, tracks an event or retries, and the token argument on success,
 * which UnregisterIotTokenCallback passes as null, is ignored.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.IotTokenManager.IotTokenCallback;
import com.aliyun.alink.linksdk.tools.ALog;

class UnbindIotTokenCallback implements IotTokenCallback {
    final PersistentUnbindListener parent;

    UnbindIotTokenCallback(PersistentUnbindListener parent) {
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
