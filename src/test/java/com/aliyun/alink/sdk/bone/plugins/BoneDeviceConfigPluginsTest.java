/*
 * Drives BoneDeviceWifiConfigure and BoneDeviceHotspotConfigure through BoneBridgeNative and reads
 * their answers from RecordingBridge. The Wi-Fi tests set the active network and the connection
 * info through Robolectric shadows before each call. The hotspot flow runs a GatewayWifiModule
 * that answers discovery, Wi-Fi list and switch requests. Each result arrives as an emitted event,
 * which the event helper finds by running the main looper until it appears.
 */
package com.aliyun.alink.sdk.bone.plugins;

import static com.aliyun.alink.sdk.jsbridge.RecordingBridge.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.aliyun.alink.sdk.jsbridge.BoneBridgeNative;
import com.aliyun.alink.sdk.jsbridge.RecordingBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import standin.device.GatewayWifiModule;

/** BoneDeviceWifiConfigure and BoneDeviceHotspotConfigure as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class BoneDeviceConfigPluginsTest {

    BoneBridgeNative bridge;

    @Before
    public void setUp() {
        bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), new RecordingBridge());
    }

    @Test
    public void currentSsid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a connected mobile network active, getCurrentSsid fails with NO_WIFI before any
        // SSID is read.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("NO_WIFI", call(bridge, "BoneDeviceWifiConfigure", "getCurrentSsid").code);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi active, the SSID comes from WifiManager's connection info.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("HomeWiFi", call(bridge, "BoneDeviceWifiConfigure", "getCurrentSsid").success.getString("ssid"));
    }

    @Test
    public void startConfigureWithoutSsid() throws Exception {
        // An empty SSID is rejected with SSID_EMPTY.
        assertEquals("SSID_EMPTY", call(bridge, "BoneDeviceWifiConfigure", "startConfigure", "", "pwd", "model").code);
    }

    @Test
    public void hotspotSupported() throws Exception {
        assertEquals("success", call(bridge, "BoneDeviceHotspotConfigure", "isSupportedHotspot").success.getString("result"));
    }

    @Test
    public void hotspotDeviceWifiListAndSwitch() throws Exception {
        // The device holds the router credentials it should receive and one visible network (rssi
        // -40, WPA2 auth) to report; listenPhoneAp starts it answering.
        GatewayWifiModule device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:55:02", "SN-AP-2");
        device.routerSsid = "HomeNet";
        device.routerPassword = "home pass";
        com.alibaba.fastjson.JSONObject net = new com.alibaba.fastjson.JSONObject();
        net.put("xssid", "486F6D654E6574");
        net.put("rssi", -40);
        net.put("auth", "WPA2");
        device.visibleWifi.add(net);
        device.listenPhoneAp();
        // This second RecordingBridge collects the emitted events that event scans, separately
        // from the bridge built in setUp.
        RecordingBridge js = new RecordingBridge();
        BoneBridgeNative bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), js);
        String module = "BoneDeviceHotspotConfigure";
        try {
            // call does not carry the result back; the discovered device comes in a
            // discoverDevicesResult event, and its host is used for the next request.
            bridge.call(module, "discoverDevices", null, new RecordingBridge.Result());
            JSONObject found = event(js, "discoverDevicesResult").getJSONObject("result").getJSONArray("devices").getJSONObject(0);
            assertEquals("SN-AP-2", found.getString("sn"));

            bridge.call(module, "searchWifiList", new Object[]{new JSONObject().put("host", found.getString("host"))},
                    new RecordingBridge.Result());
            assertEquals("HomeNet", event(js, "searchWifiListResult").getJSONObject("result").getJSONArray("wifiList")
                    .getJSONObject(0).getString("ssid"));

            bridge.call(module, "switchToAccessPoint", new Object[]{found,
                    new JSONObject().put("ssid", "HomeNet").put("password", "home pass")}, new RecordingBridge.Result());
            assertEquals("success", event(js, "switchToAccessPointResult").getJSONObject("result").getString("result"));
            // The device must have received exactly the password sent in switchToAccessPoint.
            assertEquals("home pass", device.receivedPassword);
        } finally {
            // The finally block stops discovery and listing and closes the device even when an
            // assertion fails, so no module is left running for later tests.
            bridge.call(module, "stopDiscoverDevices", null, new RecordingBridge.Result());
            bridge.call(module, "stopSearchWifiList", null, new RecordingBridge.Result());
            device.close();
        }
    }

    @Test
    public void searchWifiListAnswersTheCall() throws Exception {
        try {
            assertEquals("success", call(bridge, "BoneDeviceHotspotConfigure", "searchWifiList",
                    new JSONObject().put("host", "127.0.0.1")).success.getString("result"));
        } finally {
            call(bridge, "BoneDeviceHotspotConfigure", "stopSearchWifiList");
        }
    }

    /** Runs the main looper, whose clock the provisioning's delayed posts need, until the plugin emits the result of method. */
    static JSONObject event(RecordingBridge js, String method) throws Exception {
        // 500 rounds of 20 ms of looper time, plus the sleeps, allow about 10 s, as the error
        // message says; the sleep also gives other threads time to post.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The scan holds js's monitor so that eventParams is not iterated while code locking
            // the same object adds to it.
            synchronized (js) {
                for (JSONObject params : js.eventParams) {
                    if (method.equals(params.optString("method"))) {
                        return params;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + method + " in 10 s: " + js.eventParams);
    }
}
