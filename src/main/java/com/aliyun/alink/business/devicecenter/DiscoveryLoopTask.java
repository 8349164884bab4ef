/*
 * Each run does one discovery pass with the scanner that AlinkPhoneAPProvision returns for this
 * provision; run itself does not loop.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

/**
 * 每2秒广播一次 getDeviceInfo，直到任务被取消。
 */
public class DiscoveryLoopTask implements Runnable {

    final AlinkPhoneAPProvision provision;

    public DiscoveryLoopTask(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getDiscoveryScanner(provision).discoverDevices();
    }
}
