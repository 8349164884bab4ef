package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

/**
 * Stops the Wi-Fi list scanner of the given provisioning session.
 */
public class ProvisionStopTask implements Runnable{

    final AlinkPhoneAPProvision provision;

    public ProvisionStopTask(AlinkPhoneAPProvision provision){
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getWifiListScanner(provision).stop();
    }

}
