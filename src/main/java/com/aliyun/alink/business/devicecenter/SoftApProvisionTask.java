/*
 * Runs one soft-AP provisioning attempt, driven by the flags on SoftApProvision. It records the
 * home network's SSID, BSSID, password and saved configuration, then scans until an open device
 * hotspot is joined. It waits for that network, with reconnects and Wi-Fi toggles, and sends the
 * credentials over TCP through SoftApTcpClient. Afterwards it restores the home network, waits for
 * it to return, and starts ProvisionController receiving. Each stage reports progress through
 * uiThreadConfigCallback, and a cleared running flag or a set cancelled flag at a stage boundary
 * leads to stop.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;

class SoftApProvisionTask implements Runnable {
    final SoftApProvision softApProvision;
    final Context context;

    SoftApProvisionTask(SoftApProvision softApProvision, Context context) {
        this.softApProvision = softApProvision;
        this.context = context;
    }

    @Override
    public void run() {
        //初始化状态
        softApProvision.apSsid = "alink_" + AlinkDeviceConfigBiz.getInstance().getModel();
        //SSID最长32位
        if (softApProvision.apSsid.length() > 32) {
            // For example, a 30-character model gives 36 characters with the alink_ prefix, which
            // are cut to 32.
            softApProvision.apSsid = softApProvision.apSsid.substring(0, 32);
        }
        //更新wifi状态
        softApProvision.wifiManager.updateWifi();
        //用于下发WIFI信息
        HashMap<String,String> header = new HashMap<String,String>();
        header.put("ssid", softApProvision.ssid);
        // The BSSID is read before switching away, so it belongs to the network joined at that
        // moment.
        header.put("bssid", softApProvision.wifiManager.getCurrWifiInfo().getBSSID());
        header.put("passwd", softApProvision.password);
        //获取之前连接的SSID的信息
        softApProvision.savedWifiConfig = softApProvision.wifiManager.getCurWifiConfig(softApProvision.ssid);
        ALog.d("AlinkDC_AlinkSoftAPProvision", "nova test1");

        ALog.d("AlinkDC_AlinkSoftAPProvision", "准备切换至soft AP");
        softApProvision.wifiManager.logWifiConfig();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Dividing elapsedRealtimeNanos by 1000 gives microseconds since boot, the unit of
            // ScanResult.timestamp, so connectToAp can skip scans made before this point.
            softApProvision.scanTimestamp = SystemClock.elapsedRealtimeNanos() / 1000;
            ALog.d("AlinkDC_AlinkSoftAPProvision", "cur timestamp (since booted)=" + softApProvision.scanTimestamp);
        }

        softApProvision.connectAttempts = 0;
        // Tries about once a second until a hotspot is found or provisioning stops; there is no
        // attempt limit here.
        while (softApProvision.running && !softApProvision.cancelled && !softApProvision.apFound) {
            try {
                softApProvision.connectToAp();
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
                ALog.d("AlinkDC_AlinkSoftAPProvision", "connect ap error," + e);
            }
        }

        // Either exit condition leads to stop, which also restores the home network.
        if (softApProvision.cancelled || !softApProvision.running) {
            softApProvision.stop();
        } else {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "等待soft ap 连接ok,ssid=" + softApProvision.apSsid);
            try {
                // Gives the join time to complete before the first readiness check.
                Thread.sleep(2000);
            } catch (Exception e) {
                ALog.d("AlinkDC_AlinkSoftAPProvision", "wait connect to soft ap,Error," + e);
                e.printStackTrace();
            }

            // Every 2 s the loop checks again and reconnects. After every seven failed checks one
            // extra step runs, alternating between another reconnect and a Wi-Fi off and on
            // toggle, so the toggle comes roughly every fourteen failures.
            Boolean hasNetwork = softApProvision.wifiManager.isAPNetworkReady(softApProvision.apSsid);
            int failedCount = 0;
            int resetCount = 0;
            while (!hasNetwork && !softApProvision.cancelled && softApProvision.running) {
                try {
                    if (failedCount == 7) {
                        resetCount += 1;
                        if (resetCount == 2) {
                            ALog.d("AlinkDC_AlinkSoftAPProvision", "close wifi");
                            softApProvision.wifiManager.wifiManager.setWifiEnabled(false);
                            Thread.sleep(1000);

                            ALog.d("AlinkDC_AlinkSoftAPProvision", "open wifi");
                            softApProvision.wifiManager.wifiManager.setWifiEnabled(true);
                            Thread.sleep(1000);
                            resetCount = 0;

                        } else {
                            softApProvision.reconnectToAp();
                        }
                        failedCount = 0;
                    }

                    Thread.sleep(2000);
                    hasNetwork = softApProvision.wifiManager.isAPNetworkReady(softApProvision.apSsid);
                    if (!hasNetwork) {
                        softApProvision.reconnectToAp();
                    }
                    failedCount += 1;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (softApProvision.cancelled || !softApProvision.running) {
                softApProvision.stop();
            } else {
                ALog.d("AlinkDC_AlinkSoftAPProvision", "soft ap 连接ok!");
                softApProvision.callbackData.clear();
                softApProvision.callbackData.put("state", "CONNECTED_SOFTAP");
                softApProvision.callbackData.put("msg", "已切换至SoftAP WIFI");
                // Reports the hotspot connection before the home network details are sent.
                AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, softApProvision.callbackData, null);

                //发送wifi信息给设备
                SoftApTcpClient tcpClient = null;
                boolean sent = false;
                try {
                    // header holds ssid, bssid and passwd. sent becomes true only if
                    // sendAndReceive returns without throwing; the device's reply is not examined.
                    tcpClient = new SoftApTcpClient(softApProvision.softApIp, header);
                    tcpClient.sendAndReceive();
                    sent = true;

                    softApProvision.callbackData.put("state", "SOFTAP_SENDDATA");
                    softApProvision.callbackData.put("msg", "soft AP tcp发送数据完成,设备已收到ssid psw");
                    AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, softApProvision.callbackData, null);

                } catch (Exception e) {
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "TCP error," + e);
                    e.printStackTrace();
                }
                // The home network is restored whether or not the send succeeded.
                softApProvision.restoreWifi();

                // On a send failure provisioning stops. stop calls restoreWifi again, which does
                // nothing if the home SSID is already current.
                if (!sent) {
                    softApProvision.stop();
                } else if (softApProvision.running && !softApProvision.cancelled) {
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "success");
                    Boolean hasBackup = softApProvision.wifiManager.isAPNetworkReady(softApProvision.ssid);
                    int count = 0;
                    // Waits for the home network, checking about once a second and running
                    // restoreWifi again. After every ten failed checks it turns Wi-Fi off and on.
                    while (!hasBackup && !softApProvision.cancelled && softApProvision.running) {
                        try {
                            if (count == 10) {
                                ALog.d("AlinkDC_AlinkSoftAPProvision", "close wifi");
                                softApProvision.wifiManager.wifiManager.setWifiEnabled(false);
                                Thread.sleep(1000);

                                ALog.d("AlinkDC_AlinkSoftAPProvision", "open wifi");
                                softApProvision.wifiManager.wifiManager.setWifiEnabled(true);
                                Thread.sleep(1000);
                                count = 0;
                            }

                            hasBackup = softApProvision.wifiManager.isAPNetworkReady(softApProvision.ssid);
                            if (!hasBackup) {
                                softApProvision.restoreWifi();
                            }
                            Thread.sleep(1000);
                            count += 1;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A cancel or stop during the wait skips the restore notice and the start of
                    // receiving.
                    if (!softApProvision.cancelled && softApProvision.running) {
                        ALog.d("AlinkDC_AlinkSoftAPProvision", "已恢复");
                        softApProvision.callbackData.clear();
                        softApProvision.callbackData.put("state", "SOFTAP_RESTOREWIFI");
                        softApProvision.callbackData.put("msg", "soft AP 恢复wifi");
                        AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, softApProvision.callbackData, null);

                        //SoftAP恢复完WIFI之后再触发配网流程
                        ProvisionController.getInstance().startReceiving(
                                context);
                    }
                }
            }
        }
    }
}
