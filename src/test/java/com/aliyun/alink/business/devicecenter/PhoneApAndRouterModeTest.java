/*
 * Tests the phone-hotspot provisioning path and router mode. In hotspot mode the phone enables its
 * hotspot, and a GatewayWifiModule listening for it is discovered, asked for its visible Wi-Fi
 * list and switched to the home network. The password is encrypted when the device's security asks
 * for it. Timeouts and a password that cannot be encrypted are checked too. In router mode the
 * config run listens for devices the router has given Wi-Fi to and stops reporting after
 * stopDeviceConfig. events gathers results from several listeners, and tearDown stops discovery,
 * unicast, config and local discovery and closes the device.
 */
package com.aliyun.alink.business.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.PhoneAPDeviceModel;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.WiFiModel;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.device.GatewayWifiModule;

@RunWith(RobolectricTestRunner.class)
public class PhoneApAndRouterModeTest {
    private GatewayWifiModule device;
    /**
     * One provision object per test instance serves hotspot setup, discovery, the list request and
     * the switch.
     */
    private final AlinkPhoneAPProvision provision = new AlinkPhoneAPProvision();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final AlinkPhoneAPProvision.ISwitchAPListenr switchListener = new AlinkPhoneAPProvision.ISwitchAPListenr() {
        @Override
        public void onSucc() {
            events.add("switched");
        }

        @Override
        public void onFail(String msg) {
            events.add("switch " + msg);
        }
    };

    @After
    public void tearDown() {
        provision.stopDiscovery();
        provision.stopDeviceUnicast();
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        LocalDeviceBusiness.getInstance().stopDiscovery();
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void hotspotFindsDeviceGetsItsWifiListAndSwitchesItWithEncryptedPassword() throws Exception {
        // The enable callback is waited for only after the hotspot-state broadcast sent below.
        provision.setupWifiAP(DcTestSupport.context(), new AlinkPhoneAPProvision.ISetupWifiAPListener() {
            @Override
            public void onEnable() {
                events.add("enabled");
            }

            @Override
            public void onFail() {
                events.add("ap failed");
            }
        });
        // 系统报告热点已开启
        DcTestSupport.context().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        assertTrue(DcTestSupport.waitFor(() -> events.contains("enabled"), 5000));

        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:55:01", "SN-AP-1");
        // With security "1" the device expects an encrypted password. AlinkAesHelper.pwdKey is
        // static and set to the device's key, so both sides use one key, and receivedPassword must
        // come back as the plain "home pass".
        device.security = "1";
        device.aesKey = "0123456789abcdef";
        AlinkAesHelper.pwdKey = device.aesKey;
        device.routerSsid = "HomeNet";
        device.routerPassword = "home pass";
        JSONObject net = new JSONObject();
        // This entry names its network under xssid and the next test's under ssid; in both, the
        // list must yield the ssid the assertions look for.
        net.put("xssid", "486F6D654E6574");
        net.put("rssi", -40);
        net.put("auth", "WPA2");
        device.visibleWifi.add(net);
        device.listenPhoneAp();

        // Each discovered device is added to events, so events.size() > 1 means a device has
        // arrived after "enabled".
        provision.discoveryDevices(d -> events.add(d));
        assertTrue(DcTestSupport.waitFor(() -> provision.getDiscoveryDevices() != null && events.size() > 1, 10000));
        PhoneAPDeviceModel found = provision.getDiscoveryDevices().get(0);
        // The discovered model's deviceId carries the device's sn.
        assertEquals("SN-AP-1", found.deviceId);

        provision.getWiFiList(found.host, new AlinkPhoneAPProvision.IGetWiFiListListener() {
            @Override
            public void onResult(List<WiFiModel> wifiList) {
                events.add(wifiList.get(0).ssid);
            }

            @Override
            public void onTimeOut() {
                events.add("list timeout");
            }
        });
        assertTrue(DcTestSupport.waitFor(() -> events.contains("HomeNet"), 10000));

        // found.security is passed through so the switch follows the security the device
        // announced.
        provision.switchAP(found.host, "HomeNet", "home pass", found.security, switchListener);
        assertTrue(DcTestSupport.waitFor(() -> events.contains("switched"), 10000));
        assertEquals("home pass", device.receivedPassword);
    }

    @Test
    public void wifiNameKeepsItsSpaceAndPlainPasswordWithQuoteReachesDevice() throws Exception {
        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:55:04", "SN-AP-2");
        device.routerSsid = "Home Net";
        // A space in the SSID and quotes in the password must survive the list and the switch;
        // with security "0" the password goes plain, and the test passes when the device acks.
        device.routerPassword = "say \"hi\"";
        JSONObject net = new JSONObject();
        net.put("ssid", "Home Net");
        net.put("rssi", -40);
        net.put("auth", "WPA2");
        device.visibleWifi.add(net);
        device.listenPhoneAp();

        provision.getWiFiList("127.0.0.1", new AlinkPhoneAPProvision.IGetWiFiListListener() {
            @Override
            public void onResult(List<WiFiModel> wifiList) {
                events.add(wifiList.get(0).ssid);
            }

            @Override
            public void onTimeOut() {
                events.add("list timeout");
            }
        });
        assertTrue(DcTestSupport.waitFor(() -> events.contains("Home Net"), 10000));

        provision.switchAP("127.0.0.1", "Home Net", "say \"hi\"", "0", switchListener);
        assertTrue(DcTestSupport.waitFor(() -> events.contains("switched"), 10000));
    }

    @Test
    public void wifiListAndSwitchTimeOutWithoutDevice() throws Exception {
        // No device listens, so both requests must end in their timeouts: onTimeOut for the list
        // and onFail("req_timeout") for the switch.
        provision.getWiFiList("127.0.0.1", new AlinkPhoneAPProvision.IGetWiFiListListener() {
            @Override
            public void onResult(List<WiFiModel> wifiList) {
                events.add("list");
            }

            @Override
            public void onTimeOut() {
                events.add("list timeout");
            }
        });
        provision.switchAP("127.0.0.1", "HomeNet", "x", "0", switchListener);
        assertTrue(DcTestSupport.waitFor(() -> events.contains("list timeout") && events.contains("switch req_timeout"), 10000));
    }

    @Test
    public void routerModeOnlyListensAndStopsListening() throws Exception {
        DcTestSupport.connectPhone("HomeNet");
        final List<Map> results = new CopyOnWriteArrayList<>();
        DCAlibabaConfigParams p = new DCAlibabaConfigParams();
        p.aliMode = DCAliMode.Router;
        p.ssid = "HomeNet";
        p.model = "GW_MODEL";
        IConfigCallback callback = new IConfigCallback() {
            @Override
            public void onSuccess(Map data) {
                results.add(new java.util.HashMap(data));
            }

            @Override
            public void onFailure(DCErrorCode error) {
                results.add(null);
            }
        };
        // Router mode gets no password; the run waits for a device that the router hands Wi-Fi
        // settings to.
        DeviceCenterBiz.getInstance().startDeviceConfig(DcTestSupport.context(), p, callback);
        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:55:02", "SN-RT-1");
        device.version = null;
        // 路由器把WIFI交给设备
        device.receiveWifiSettings("HomeNet", "pw", null, InetAddress.getByName("127.0.0.1"));
        assertTrue(DcTestSupport.waitFor(() -> !results.isEmpty(), 15000));
        // The success map carries state CONFIG_SUCCESS and the device's sn.
        assertEquals("CONFIG_SUCCESS", results.get(0).get("state"));
        assertEquals("SN-RT-1", results.get(0).get("sn"));

        // After stopDeviceConfig a second device's settings must go unacked for 3 s, and results
        // must stay at one entry.
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        GatewayWifiModule other = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:55:03", "SN-RT-2");
        try {
            other.receiveWifiSettings("HomeNet", "pw", null, InetAddress.getByName("127.0.0.1"));
            assertFalse(DcTestSupport.waitFor(() -> other.acked, 3000));
            assertEquals(1, results.size());
        } finally {
            other.close();
        }
    }

    @Test
    public void passwordThatCannotBeEncryptedAsTheDeviceAsksIsNotSentPlain() throws Exception {
        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:55:05", "SN-AP-3");
        device.listenPhoneAp();
        // pwdKey is static and the first test left a key in it, so it is cleared here. The device
        // asks for security "1", yet the test expects nothing to reach the device and the switch
        // to end in req_timeout.
        AlinkAesHelper.pwdKey = "";

        provision.switchAP("127.0.0.1", "HomeNet", "home pass", "1", switchListener);
        assertTrue(DcTestSupport.waitFor(() -> events.contains("switch req_timeout"), 10000));
        assertEquals(null, device.receivedPassword);
    }
}
