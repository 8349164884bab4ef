package com.aliyun.alink.sdk.bone.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aliyun.alink.sdk.jsbridge.BoneBridgeNative;
import com.aliyun.alink.sdk.jsbridge.RecordingBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** BoneDeviceWifiConfigure and BoneDeviceHotspotConfigure as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class BoneDeviceConfigPluginsTest {

    RecordingBridge.Result call(String module, String method, Object... args) {
        BoneBridgeNative bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), new RecordingBridge());
        RecordingBridge.Result r = new RecordingBridge.Result();
        bridge.call(module, method, args, r);
        return r;
    }

    @Test
    public void currentSsid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("NO_WIFI", call("BoneDeviceWifiConfigure", "getCurrentSsid").code);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("HomeWiFi", call("BoneDeviceWifiConfigure", "getCurrentSsid").success.getString("ssid"));
    }

    @Test
    public void startConfigureWithoutSsid() {
        assertEquals("SSID_EMPTY", call("BoneDeviceWifiConfigure", "startConfigure", "", "pwd", "model").code);
    }

    @Test
    public void hotspotSupported() throws Exception {
        assertEquals("success", call("BoneDeviceHotspotConfigure", "isSupportedHotspot").success.getString("result"));
    }
}
