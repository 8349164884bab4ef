/*
 * Thin adapter over the shared BroadcastProvision singleton. prepare starts its warm-up,
 * startConfig clears fake mode and starts sending, and stopConfig stops it. prepare uses its ssid
 * only for logging and never reads its context.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.linksdk.tools.ALog;

/**
 * aliVersion 2 的配网：WIFI信息按广播包长度发给设备（与 BroadcastProvision 相同的帧），
 * 并由 BroadcastProvision 启动 ProvisionController 接收设备的配网结果。
 */
public class P2PConfig {
    private static P2PConfig instance = null;

    public static P2PConfig getInstance() {
        if (instance == null) {
            instance = new P2PConfig();
        }
        return instance;
    }

    private P2PConfig() {
    }

    public void prepare(Context context, String ssid) {
        ALog.d("AlinkDC_P2PConfig", "prepare(),ssid=" + ssid);
        BroadcastProvision.getInstance().prepareProvision();
    }

    public void startConfig(Context context, String ssid, String password) {
        ALog.d("AlinkDC_P2PConfig", "startConfig(),ssid=" + ssid);
        // Fake mode is set to false before every start, whatever state earlier calls left it in.
        BroadcastProvision.getInstance().setFake(false);
        BroadcastProvision.getInstance().startProvision(context, ssid, password);
    }

    public void stopConfig() {
        ALog.d("AlinkDC_P2PConfig", "stopConfig()");
        BroadcastProvision.getInstance().stopProvision();
    }
}
