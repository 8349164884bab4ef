/*
 * Runnable that delivers the final configuration result to an AlinkDeviceConfigBiz's config
 * callback. On success the data map goes to onSuccess. On failure onFailure gets the error code,
 * then the code and message are written into the biz's shared trace parameters and an
 * ALP_provisionFailed event is sent.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;

import java.util.Map;

public class ProvisionResultNotifyTask implements Runnable {
    final AlinkDeviceConfigBiz biz;
    final boolean success;
    final Map data;
    final DCErrorCode code;

    public ProvisionResultNotifyTask(AlinkDeviceConfigBiz configBiz, boolean isSuccess, Map d, DCErrorCode c) {
        biz = configBiz;
        success = isSuccess;
        data = d;
        code = c;
    }

    @Override
    public void run() {
        if (success) {
            AlinkDeviceConfigBiz.getConfigCallback(biz).onSuccess(data);
        } else {
            AlinkDeviceConfigBiz.getConfigCallback(biz).onFailure(code);

            // The failure path dereferences code, so a failure task must carry a non-null
            // DCErrorCode.
            AlinkDeviceConfigBiz.getTraceParams(biz).put("code", "sdkError");
            AlinkDeviceConfigBiz.getTraceParams(biz).put("subCode", code.code);
            AlinkDeviceConfigBiz.getTraceParams(biz).put("msg", code.msg);
            DCTraceHelper.getTracker().sendEvent("ALP_provisionFailed", AlinkDeviceConfigBiz.getTraceParams(biz));
        }
    }
}
