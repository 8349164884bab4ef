/*
 * Holds the state of one soft-AP provisioning run as a single shared instance. start stores the
 * home network's credentials and the hotspot prefix, sets running, and launches
 * SoftApProvisionTask on a new thread. That thread calls connectToAp and reconnectToAp to join an
 * open device hotspot, and later restoreWifi to return to the home network. The volatile flags
 * running, cancelled and apFound are shared with the thread and checked in its loops. stop clears
 * running and restores Wi-Fi.
 */
package com.aliyun.alink.business.devicecenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.WifiManagerUtil;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SoftApProvision {
    private static SoftApProvision instance;

    private Context context;
    private Timer timer;
    WifiManagerUtil wifiManager;
    private String apPrefix;
    String ssid;
    String password;
    String apSsid;
    /**
     * Passed as the password when the open-network configuration for the hotspot is built.
     */
    public final String placeholder = "";
    // 设备热点的地址 172.31.254.250，可由系统属性 alink.dc.softap.host 改设
    public final String softApIp = System.getProperty("alink.dc.softap.host", "172.31.254.250");
    /**
     * These flags are volatile because start and stop run on the caller's thread while
     * SoftApProvisionTask reads them on its own thread.
     */
    volatile boolean running = false;
    volatile boolean cancelled = false;
    volatile boolean apFound = false;
    /**
     * Scan cutoff in microseconds since boot, set by the task. A value of -1 turns off the
     * freshness check in connectToAp.
     */
    long scanTimestamp = -1;
    /**
     * Counts calls to connectToAp. From the fifth call on, stale scan results are accepted as
     * well.
     */
    int connectAttempts = 0;
    /**
     * The home network configuration, captured by the task before switching. restoreWifi prefers
     * it over a lookup by SSID.
     */
    WifiConfiguration savedWifiConfig = null;
    Map<String, Object> callbackData = new HashMap<>();

    private SoftApProvision() {
    }

    public static SoftApProvision getInstance() {
        if (instance == null) {
            instance = new SoftApProvision();
        }
        return instance;
    }

    @TargetApi(17)
    public void start(Context context, String ssid, String password, String apPrefix) {
        // A start while a run is active is ignored. The Wi-Fi helper is built once from the
        // application context and reused afterwards.
        if (!running) {
            if (this.wifiManager == null) {
                wifiManager = new WifiManagerUtil(context.getApplicationContext());
            }
            this.context = context;
            running = true;
            cancelled = false;
            apFound = false;
            this.ssid = ssid;
            this.password = password;
            this.apPrefix = apPrefix;

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // Reset to -1 so the task sets a fresh cutoff before it scans.
            scanTimestamp = -1;
            new Thread(new SoftApProvisionTask(this, context)).start();
        }
    }

    public void stop() {
        running = false;
        restoreWifi();
    }

    @TargetApi(17)
    final void connectToAp() {
        connectAttempts++;
        ALog.d("AlinkDC_AlinkSoftAPProvision", "connectToAp()" + connectAttempts);
        // The scan looks for the first SSID that starts with apPrefix, or with alink_ when no
        // prefix is given, and whose capabilities contain no WPA or WEP, meaning an open network.
        // It stops early if running is cleared.
        List<ScanResult> scanResults = wifiManager.startScanWifi();
        apFound = false;
        String prefix = !TextUtils.isEmpty(this.apPrefix) ? this.apPrefix : "alink_";
        for (int idx = 0; idx < scanResults.size() && running; idx++) {
            String ssid = scanResults.get(idx).SSID;
            String capabilities = scanResults.get(idx).capabilities;
            ALog.d("AlinkDC_AlinkSoftAPProvision", "ssid=" + ssid + " capabilities = " + capabilities);
            boolean currentScanResultNewerThanOldScanResult = true;
            // During the first four attempts on API 17 or later, results older than scanTimestamp
            // are skipped. For example, with a cutoff of 5,000,000 µs, a result at 4,900,000 µs is
            // ignored; from the fifth attempt it counts.
            if (connectAttempts < 5 &&Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && scanTimestamp != -1) {
                long timestampSinceBooted = scanResults.get(idx).timestamp;
                ALog.d("AlinkDC_AlinkSoftAPProvision", "cur SSID timestamp=" + timestampSinceBooted);
                if (timestampSinceBooted - scanTimestamp < 0) {
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "cur scan is old");
                    currentScanResultNewerThanOldScanResult = false;
                }
            }

            if (ssid.startsWith(prefix) && currentScanResultNewerThanOldScanResult) {
                if (!capabilities.contains("WPA") && !capabilities.contains("wpa")
                        && !capabilities.contains("WEP") && !capabilities.contains("wep")) {
                    // apFound is set even if running was cleared in the meantime; in that case the
                    // network is not added. Either way, the scan loop ends at this match.
                    apFound = true;
                    apSsid = ssid;
                    if (running) {
                        // apSsid now holds the matched SSID, replacing the default that the task
                        // built from the model.
                        WifiConfiguration wifiConfig = wifiManager.getWifiConfiguration(apSsid, placeholder, WifiManagerUtil.TYPE_OPEN);
                        wifiManager.addWifi(wifiConfig);
                    }
                    break;
                }
            }
        }
    }

    final void reconnectToAp() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "connectAgain()");
        // This re-adds the hotspot configuration already stored on the device and builds no new
        // one. It does nothing if no configuration is stored.
        WifiConfiguration existConf = wifiManager.isWifiExist(apSsid);
        if (existConf != null) {
            wifiManager.addWifi(existConf);
        } else {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "cannot found config for SSID=" + apSsid);
        }
    }

    public void restoreWifi() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "restoreWifi()");
        // Runs only when the current network is not the home SSID. It uses the saved
        // configuration, else the one stored under ssid, and otherwise only logs.
        if (needRestoreWifi()) {
            WifiConfiguration conf;
            if (this.savedWifiConfig != null) {
                conf = this.savedWifiConfig;
            } else {
                conf = wifiManager.isWifiExist(ssid);
            }

            if (conf != null) {
                wifiManager.addWifi(conf);
            } else {
                ALog.d("AlinkDC_AlinkSoftAPProvision", "cannot found config for SSID=" + ssid);
            }
        }
    }

    /**
     * Also returns true when no current SSID is available.
     */
    public Boolean needRestoreWifi() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "needRestoreWifi()");
        Boolean ret = true;
        wifiManager.updateWifi();
        String currentSsid = wifiManager.getCurrWifiInfo().getSSID();
        // WifiInfo.getSSID returns a UTF-8 name wrapped in double quotes, so both the quoted and
        // the bare form count as already connected.
        if (currentSsid != null && (currentSsid.equals("\"" + ssid + "\"") || currentSsid.equals(ssid))) {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "dont need");
            ret = false;
        } else {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "need");
        }
        return ret;
    }
}
