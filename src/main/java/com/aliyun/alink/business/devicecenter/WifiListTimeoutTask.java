/*
 * Timer task that, when it fires, posts payload 7 with no data to the handler of its
 * AlinkPhoneAPProvision, leaving all timeout handling to that handler.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

import java.util.TimerTask;

// 获取设备WIFI列表超时任务
public class WifiListTimeoutTask extends TimerTask {

    final AlinkPhoneAPProvision provision;

    public WifiListTimeoutTask(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getHandler(provision).postPayload(7, null);
    }
}
