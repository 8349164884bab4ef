/*
 * Bridges the login session refresh to IoT token registration.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.linksdk.IotTokenManager.IotTokenCallback;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.List;

final class RefreshSessionCallback implements IAlinkLoginCallback {
    final IotTokenCallback callback;

    RefreshSessionCallback(IotTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        ALog.i(IotTokenManager.logTag, "refreshAccountAndIotToken onSuccess");

        SdkTrackerHelper.trackSuccess("TotToken.refreshSession");

        // Success chains straight into registration with the same callback and leaves refreshing
        // true; all callbacks hear the outcome later, from the registration.
        IotTokenManager.registerIotToken(callback);
    }

    @Override
    public void onFailure(final int code, final String msg) {
        ALog.e(IotTokenManager.logTag, "refreshAccountAndIotToken, onFailure code=" + code + ", msg=" + msg);

        SdkTrackerHelper.trackFailure("TotToken.refreshSession", code, msg);

        IotTokenManager.refreshing = false;
        // The shared list is copied under its lock and the copy is notified outside it, so
        // callbacks can register or unregister during notification without a
        // concurrent-modification error.
        List<IotTokenCallback> local = new ArrayList<IotTokenCallback>();
        synchronized (IotTokenManager.callbacks) {
            local.addAll(IotTokenManager.callbacks);
        }
        // The caller's callback is added unless it is already registered, so it is told once: with
        // [A, B] registered, callback B notifies A and B, while callback C notifies A, B and C.
        if (callback != null && !local.contains(callback)) {
            local.add(callback);
        }

        for (IotTokenCallback iotTokenCallback : local) {
            iotTokenCallback.onFailed(code, msg);
        }
    }
}
