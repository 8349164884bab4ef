/*
 * Wraps one WifiManager taken from the application context for scanning, saved networks, hotspot
 * control and a multicast lock. The hotspot methods go through reflection and return false on any
 * error. Each new instance overwrites the static lastWifiManager, which the static getIpAddress
 * reads, so that method returns null until an instance exists.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aliyun.alink.linksdk.tools.ALog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.List;

/**
 * 手机WIFI操作：扫描、连接、热点、组播锁。
 */
public class WifiManagerUtil {
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_WEP = 2;
    /**
     * These constants pick the key setup in createWifiConfiguration. TYPE_OPEN, or any other
     * unlisted value, builds an open network.
     */
    public static final int CIPHER_TYPE = 3;

    public WifiManager wifiManager;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Set by the most recent constructor call and read by the static getIpAddress.
     */
    private static WifiManager lastWifiManager;

    public WifiManagerUtil(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lastWifiManager = wifiManager;
    }

    // 热点相关接口是隐藏API，调用失败时按未开启处理
    public boolean isWifiApEnabled() {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Throwable e) {
            ALog.d("AlinkDC_WifiManagerUtil", "isWifiApEnabled(),error," + e);
            return false;
        }
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        try {
            if (enabled) {
                // Station WIFI is switched off before the hotspot is enabled. When the hotspot is
                // being disabled, station WIFI is left as it is.
                wifiManager.setWifiEnabled(false);
            }
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifiManager, config, enabled);
        } catch (Throwable e) {
            ALog.d("AlinkDC_WifiManagerUtil", "setWifiApEnabled(),error," + e);
            return false;
        }
    }

    public void closeWiFiAP() {
        setWifiApEnabled(null, false);
        // Turns station WIFI back on even if disabling the hotspot failed.
        wifiManager.setWifiEnabled(true);
    }

    public WifiConfiguration createWifiConfiguration(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // Values are stored as given; getWifiConfiguration adds the quotes the platform expects
        // around names and passphrases.
        config.SSID = ssid;
        if (type == CIPHER_TYPE) {
            config.preSharedKey = password;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == TYPE_WEP) {
            // The WEP key goes in slot 0, which is also made the transmit key.
            config.wepKeys[0] = password;
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    // 手机WIFI网卡的IPv4地址，取自WifiManager的连接信息；未连接时为null
    public static InetAddress getIpAddress() {
        try {
            WifiInfo info = lastWifiManager == null ? null : lastWifiManager.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            }
        } catch (Exception e) {
            ALog.d("AlinkDC_WifiManagerUtil", "getIpAddress(),error," + e);
        }
        return null;
    }

    public static InetAddress getBroadcast(InetAddress address) {
        try {
            // Finds the interface owning the address and returns the first of its broadcast
            // addresses. IPv6 entries have no broadcast address and are skipped, and a null
            // address or lookup error gives null.
            NetworkInterface ni = address == null ? null : NetworkInterface.getByInetAddress(address);
            if (ni != null) {
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getBroadcast() != null) {
                        return ia.getBroadcast();
                    }
                }
            }
        } catch (Exception e) {
            ALog.d("AlinkDC_WifiManagerUtil", "getBroadcast(),error," + e);
        }
        return null;
    }

    public List<ScanResult> startScanWifi() {
        // startScan only requests a scan. The returned list is the platform's latest cached
        // results, which may predate this request.
        wifiManager.startScan();
        return wifiManager.getScanResults();
    }

    public WifiConfiguration getWifiConfiguration(String ssid, String password, int type) {
        // The ssid is wrapped in quotes. For WPA the passphrase is set again with quotes, because
        // createWifiConfiguration stored it bare. WEP keys stay unquoted.
        WifiConfiguration config = createWifiConfiguration("\"" + ssid + "\"", password, type);
        if (type == CIPHER_TYPE) {
            config.preSharedKey = "\"" + password + "\"";
        }
        return config;
    }

    public boolean addWifi(WifiConfiguration config) {
        int netId = config.networkId;
        // A config without an id, or whose name is not saved yet in bare or quoted form, is added
        // first. addNetwork returns -1 on failure, which makes this return false without enabling
        // anything.
        if (netId < 0 || isWifiExist(config.SSID) == null) {
            netId = wifiManager.addNetwork(config);
        }
        // Passing true to enableNetwork disables the other saved networks so the phone tries this
        // one.
        return netId >= 0 && wifiManager.enableNetwork(netId, true);
    }

    public WifiConfiguration isWifiExist(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // Matches the bare and the quoted form, so callers can pass either.
            if (ssid.equals(config.SSID) || ("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    public void updateWifi() {
        // Only switches WIFI on; it does not connect to any network.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public WifiInfo getCurrWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public WifiConfiguration getCurWifiConfig(String ssid) {
        // Same lookup as isWifiExist.
        return isWifiExist(ssid);
    }

    public void logWifiConfig() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                ALog.d("AlinkDC_WifiManagerUtil", "config,ssid=" + config.SSID + ",id=" + config.networkId);
            }
        }
    }

    // 已连上名为ssid的WIFI
    public boolean isAPNetworkReady(String ssid) {
        WifiInfo info = getCurrWifiInfo();
        String current = info == null ? null : info.getSSID();
        // Same bare-or-quoted comparison as isWifiExist; a null name on either side gives false.
        return current != null && ssid != null && (current.equals(ssid) || current.equals("\"" + ssid + "\""));
    }

    public void acquireMulticastLock() {
        // The lock is created once per instance and acquired only when not held, so repeated calls
        // never stack holds and one release frees it.
        if (multicastLock == null) {
            multicastLock = wifiManager.createMulticastLock("AlinkProvision");
        }
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }
    }

    public void releaseMulticastLock() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }
}
