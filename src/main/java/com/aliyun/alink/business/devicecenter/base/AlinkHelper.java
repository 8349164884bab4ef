/*
 * Static helpers shared by setup code: a class-presence probe, null-safe failure relays for both
 * callback types, and a reader for the connected network name. configParams is a global slot for
 * the current setup parameters.
 */
package com.aliyun.alink.business.devicecenter.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

public class AlinkHelper {
    // 当前配网参数，配网停止时清空
    public static DCConfigParams configParams = null;

    /**
     * Catches Throwable so that linkage errors while loading the class count as absent, not only
     * ClassNotFoundException.
     */
    public static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Relays the failure only when a callback exists; with a null callback the error is dropped.
     */
    public static void onFailCallbck(IConfigCallback callback, DCErrorCode error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    public static void onFailCallbck(IPrepareCallback callback, DCErrorCode error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    // 当前连接的WIFI名称，去掉系统加的引号；未连接时为null
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // UNKNOWN_SSID is what the platform reports when no network name is available, so it maps
        // to null like a missing WifiInfo.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        // Strips one pair of surrounding quotes, so "Home" in quotes becomes Home. A single quote
        // character has length 1 and is kept as is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
