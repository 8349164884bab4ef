/*
 * Runnable that reports the outcome of preparation to the prepare callback held by an
 * AlinkDeviceConfigBiz. It calls onSuccess when success is true and otherwise onFailure with the
 * stored error code.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;

public class CallbackNotifyTask implements Runnable {
    final AlinkDeviceConfigBiz biz;
    final boolean success;
    final DCErrorCode errorCode;

    public CallbackNotifyTask(AlinkDeviceConfigBiz configBiz, boolean s, DCErrorCode e) {
        biz = configBiz;
        success = s;
        errorCode = e;
    }

    @Override
    public void run() {
        if (success) {
            AlinkDeviceConfigBiz.getPrepareCallback(biz).onSuccess();
        } else {
            AlinkDeviceConfigBiz.getPrepareCallback(biz).onFailure(errorCode);
        }
    }
}
