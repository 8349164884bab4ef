/*
 * Per-task network listener for the sender helper: it forwards success straight to the task's own
 * listener, and on failure it either re-queues the task or reports the error.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

public class SendCallListener implements IOnCallListener {

    final AlinkSenderHelper helper;
    final AlinkSenderHelper.Task task;

    public SendCallListener(AlinkSenderHelper helper, AlinkSenderHelper.Task task) {
        this.helper = helper;
        this.task = task;
    }

    @Override
    public void onSuccess(ARequest request, AResponse response) {
        ALog.d(AlinkSenderHelper.TAG, "doSend onSuccess");

        task.listener.onSuccess(request, response);
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        ALog.e(AlinkSenderHelper.TAG, "fail to send, reason:" + error.getMsg());

        // token invalid: re-queue the task while retries remain
        if (task.retries > 0 && error.getCode() == 4001) {
            // Each re-queue spends one retry, so a task created with retries = 2 can be re-queued
            // at most twice; once retries reach 0, the error goes to the caller.
            task.retries--;
            // If the helper refuses the task, the original error is reported instead.
            if (!helper.addTask(task)) {
                ALog.d(AlinkSenderHelper.TAG, "fail to add task, notify caller");
                task.listener.onFailed(request, error);
            }
        } else {
            ALog.d(AlinkSenderHelper.TAG, "fail to send, notify caller");
            task.listener.onFailed(request, error);
        }
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
