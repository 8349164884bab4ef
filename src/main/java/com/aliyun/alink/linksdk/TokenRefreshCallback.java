/*
 * Replays or fails the sender helper's pending tasks once a token refresh ends. Both paths first
 * move every task out of helper.tasks, so the shared map is already empty before any send or
 * listener call runs.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.linksdk.IotTokenManager.IotTokenCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;

import java.util.Collection;
import java.util.HashMap;

public class TokenRefreshCallback implements IotTokenCallback {

    final AlinkSenderHelper helper;

    public TokenRefreshCallback(AlinkSenderHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(String iotToken) {
        ALog.i(AlinkSenderHelper.TAG, "refresh token successfully");
        helper.refreshTokenTime = System.currentTimeMillis();

        HashMap tasks = new HashMap();
        // Copy and clear under the map's own lock, then work on the copy outside it; tasks added
        // meanwhile land in the emptied map instead of changing the copy being iterated.
        synchronized (helper.tasks) {
            tasks.putAll(helper.tasks);
            helper.tasks.clear();
        }

        for (AlinkSenderHelper.Task task : (Collection<AlinkSenderHelper.Task>) tasks.values()) {
            // Canceled tasks are dropped here without any listener call.
            if (task.request.isCanceled) {
                continue;
            }
            helper.doSend(task);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        ALog.e(AlinkSenderHelper.TAG, "fail to refresh token");
        HashMap tasks = new HashMap();
        synchronized (helper.tasks) {
            tasks.putAll(helper.tasks);
            helper.tasks.clear();
        }

        AError error = new AError();
        error.setCode(4001);
        error.setMsg("刷新IoTToken失败");
        error.setSubCode(code);
        error.setSubMsg(msg);

        // Every drained task, canceled or not, gets the same 4001 error, with the refresh
        // failure's code and message as its sub-fields.
        for (AlinkSenderHelper.Task task : (Collection<AlinkSenderHelper.Task>) tasks.values()) {
            ALog.d(AlinkSenderHelper.TAG, "onFailed notify caller");
            task.listener.onFailed(task.request, error);
        }
    }
}
