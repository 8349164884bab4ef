/*
 * TimerTask that, when its Timer fires, posts payload 6 with "req_timeout" to the provision's
 * handler, the same payload a failed switchApResult posts.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

import java.util.TimerTask;

// 请求超时任务
public class RequestTimeoutTask extends TimerTask {

    final AlinkPhoneAPProvision provision;

    public RequestTimeoutTask(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getHandler(provision).postPayload(6, "req_timeout");
    }
}
