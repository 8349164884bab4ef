/*
 * Listens for the system hotspot state broadcast and forwards the started and failed states to the
 * handler of the given AlinkPhoneAPProvision as payloads 1 and 2. Other states and actions are
 * dropped.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;

/**
 * 手机热点状态：13 已开启，14 开启失败。
 */
public class WifiApStateReceiver extends BroadcastReceiver {

    final AlinkPhoneAPProvision provision;

    public WifiApStateReceiver(AlinkPhoneAPProvision provision) {
        this.provision = provision;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
            // A missing extra reads as 0, which matches neither branch and is ignored.
            int state = intent.getIntExtra("wifi_state", 0);
            if (state == 13) {
                AlinkPhoneAPProvision.getHandler(provision).postPayload(1, null);
            } else if (state == 14) {
                AlinkPhoneAPProvision.getHandler(provision).postPayload(2, null);
            }
        }
    }
}
