package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

/**
 * Asks the device of the given provisioning session for its Wi-Fi list.
 */
public class ProvisionStopTask implements Runnable{

    final AlinkPhoneAPProvision provision;

    public ProvisionStopTask(AlinkPhoneAPProvision provision){
        this.provision = provision;
    }

    @Override
    public void run() {
        AlinkPhoneAPProvision.getWifiListScanner(provision).requestWifiList();
    }

}
