/*
 * Carries the target network's ssid, password and security type to a later run, which passes them
 * to switchAp on the session's Wi-Fi list scanner. The values are fixed at construction.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

public class SendWifiConfigTask implements Runnable {

    final AlinkPhoneAPProvision provision;
    final String ssid;
    final String password;
    final String security;

    public SendWifiConfigTask(AlinkPhoneAPProvision provision, String ssid, String password, String security) {
        this.provision = provision;
        this.ssid = ssid;
        this.password = password;
        this.security = security;
    }

    @Override
    public void run() {
        // 向待配网设备发送switch_ap指令
        AlinkPhoneAPProvision.getWifiListScanner(provision).switchAp(ssid, password, security);
    }

}
