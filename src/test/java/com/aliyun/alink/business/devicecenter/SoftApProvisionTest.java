/*
 * Tests SoftAP provisioning. The phone finds the device's alink_GW_MODEL hotspot in scan results,
 * joins it, sends the home Wi-Fi over TCP, restores HomeNet and gets the device's report. setUp
 * starts a phoneOs thread that plays the phone system: it watches the last network the app enabled
 * and connects the phone to that network's SSID. tearDown stops the run, ends that thread through
 * osRunning and closes the device. Callback states are kept in order in states, and success maps
 * in results, which lines up with states only while no failure has been added.
 */
package com.aliyun.alink.business.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Pair;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.device.GatewayWifiModule;

@RunWith(RobolectricTestRunner.class)
public class SoftApProvisionTest {
    private GatewayWifiModule device;
    private Thread phoneOs;
    /**
     * Volatile so the phoneOs thread sees the false that tearDown sets.
     */
    private volatile boolean osRunning = true;
    private final List<String> states = new CopyOnWriteArrayList<>();
    private final List<Map> results = new CopyOnWriteArrayList<>();

    private final IConfigCallback callback = new IConfigCallback() {
        @Override
        public void onSuccess(Map data) {
            states.add(String.valueOf(data.get("state")));
            results.add(new HashMap(data));
        }

        @Override
        public void onFailure(DCErrorCode error) {
            states.add("FAIL " + error);
        }
    };

    @Before
    public void setUp() throws Exception {
        // 每个测试有自己的手机：单例不再留着上一个测试的WIFI管理器
        SoftApProvision.getInstance().wifiManager = null;
        DcTestSupport.connectPhone("HomeNet");
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps the SSID in quotes; phoneOs strips them before connecting, and
        // the assertions expect getSSID() in quoted form.
        home.SSID = "\"HomeNet\"";
        DcTestSupport.wifi().addNetwork(home);
        // 手机系统：连上应用最后启用的网络
        phoneOs = new Thread(() -> {
            Pair<Integer, Boolean> last = null;
            while (osRunning) {
                // Reacts only when the last enabled network changes, so each change leads to one
                // reconnect, to the configured network with the matching networkId.
                Pair<Integer, Boolean> now = shadowOf(DcTestSupport.wifi()).getLastEnabledNetwork();
                if (now != null && !now.equals(last)) {
                    last = now;
                    for (WifiConfiguration c : DcTestSupport.wifi().getConfiguredNetworks()) {
                        if (c.networkId == now.first) {
                            try {
                                DcTestSupport.connectPhone(c.SSID.replace("\"", ""));
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt also ends the thread; tearDown ends it by clearing osRunning
                    // and joining.
                    return;
                }
            }
        });
        phoneOs.start();
    }

    @After
    public void tearDown() throws Exception {
        AlinkDeviceConfigBiz.getInstance().stopConfig();
        AlinkDeviceConfigBiz.getInstance().destroy();
        LocalDeviceBusiness.getInstance().stopDiscovery();
        osRunning = false;
        phoneOs.join();
        if (device != null) {
            device.close();
        }
    }

    private DCAlibabaConfigParams params() {
        DCAlibabaConfigParams p = new DCAlibabaConfigParams();
        p.aliMode = DCAliMode.SoftAP;
        p.ssid = "HomeNet";
        p.password = "secret12";
        p.model = "GW_MODEL";
        return p;
    }

    private static ScanResult openAp(String ssid) {
        // Capabilities "[ESS]" with no security entry make this an open network; all scan results
        // share this BSSID, level and frequency.
        ScanResult r = ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -40, 2437);
        r.timestamp = Long.MAX_VALUE / 2;
        return r;
    }

    @Test
    public void phoneJoinsDeviceHotspotSendsWifiOverTcpAndGetsDeviceReportAfterRestoring() throws Exception {
        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:11:33", "SN0002");
        device.routerSsid = "HomeNet";
        device.routerPassword = "secret12";
        device.listenSoftAp();
        // A neighbour's hotspot is listed first, so provisioning must pick the one named
        // alink_GW_MODEL.
        shadowOf(DcTestSupport.wifi()).setScanResults(Arrays.asList(openAp("Neighbour"), openAp("alink_GW_MODEL")));

        AlinkDeviceConfigBiz.getInstance().startConfig(DcTestSupport.context(), params(), callback);
        // the main thread gets to the steps' reports only once the device has the Wi-Fi data
        for (int i = 0; i < 200 && device.receivedSsid == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);

        assertTrue(DcTestSupport.waitFor(() -> states.contains("CODE_CONFIG_SUCC_WAIT_ACTIVE"), 40000));
        // the device's report is called back on the receiver's thread, the steps on the main thread
        assertEquals(Arrays.asList("CONNECTED_SOFTAP", "SOFTAP_SENDDATA"), states.subList(0, 2));
        assertEquals("HomeNet", device.receivedSsid);
        assertEquals("secret12", device.receivedPassword);
        // The device receives the BSSID that connectPhone gave the home connection.
        assertEquals("00:11:22:33:44:55", device.receivedBssid);
        assertTrue(states.contains("SOFTAP_RESTOREWIFI"));
        // No failure came before this state, so its index in states also finds its map in results.
        assertEquals("SN0002", results.get(states.indexOf("CODE_CONFIG_SUCC_WAIT_ACTIVE")).get("sn"));
        // The phoneOs thread has put the phone back on HomeNet after the restore step.
        assertEquals("\"HomeNet\"", DcTestSupport.wifi().getConnectionInfo().getSSID());
    }

    @Test
    public void deviceThatNeverAnswersOverTcpEndsTheRunBackOnHomeWifi() throws Exception {
        // 设备热点收下连接，却从不回答
        try (ServerSocket silent = new ServerSocket()) {
            silent.setReuseAddress(true);
            silent.bind(new InetSocketAddress("127.0.0.1", 65125));
            shadowOf(DcTestSupport.wifi()).setScanResults(Arrays.asList(openAp("alink_GW_MODEL")));

            AlinkDeviceConfigBiz.getInstance().startConfig(DcTestSupport.context(), params(), callback);

            // The run must still reach CONNECTED_SOFTAP and end back on HomeNet within 60 s;
            // afterwards neither SOFTAP_SENDDATA nor SOFTAP_RESTOREWIFI may appear within 5 s.
            assertTrue(DcTestSupport.waitFor(() -> states.contains("CONNECTED_SOFTAP")
                    && "\"HomeNet\"".equals(DcTestSupport.wifi().getConnectionInfo().getSSID()), 60000));
            assertFalse(DcTestSupport.waitFor(() -> states.contains("SOFTAP_SENDDATA") || states.contains("SOFTAP_RESTOREWIFI"), 5000));
        }
    }

    @Test
    public void stopWhileLookingForDeviceHotspotEndsWithoutContactingDevice() throws Exception {
        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:11:34", "SN0003");
        device.listenSoftAp();
        shadowOf(DcTestSupport.wifi()).setScanResults(Arrays.asList(openAp("Neighbour")));

        AlinkDeviceConfigBiz.getInstance().startConfig(DcTestSupport.context(), params(), callback);
        // Stops 1.5 s in, while only the neighbour's hotspot is visible; the device's hotspot
        // appears only after the stop and must not be joined, so for 3 s the device gets no SSID
        // and no state is reported.
        Thread.sleep(1500);
        AlinkDeviceConfigBiz.getInstance().stopConfig();
        shadowOf(DcTestSupport.wifi()).setScanResults(Arrays.asList(openAp("alink_GW_MODEL")));

        assertFalse(DcTestSupport.waitFor(() -> device.receivedSsid != null || !states.isEmpty(), 3000));
    }
}
