package com.aliyun.alink.sdk.bone.plugins;

import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.aliyun.alink.sdk.jsbridge.RecordingBridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.alink.sdk.jsbridge.BoneBridgeNative;
import com.aliyun.alink.sdk.jsbridge.RecordingBridge;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** BoneDeviceWatcher as JS uses it: a watched device's status push from the cloud comes to JS as an event. */
@RunWith(RobolectricTestRunner.class)
public class BoneDeviceWatcherTest {

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void watchedDevicePushReachesJs() throws Exception {
        login();
        RecordingBridge js = new RecordingBridge();
        BoneBridgeNative bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), js);
        // the page is on screen before JS first calls the plugin
        bridge.dispatchOnResume();
        RecordingBridge.Result r = call(bridge, "BoneDeviceWatcher", "addUUIDs", new JSONArray("[\"GW0001\"]"));
        assertNotNull(r.success);
        // the channel binds after login; repeat the change until its push comes down
        for (int i = 0; i < 1500 && js.events.isEmpty(); i++) {
            if (i % 100 == 0) {
                CloudServer.setStatus("GW0001", "onlineState", "off");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("no push in 30 s", js.events.isEmpty());
        // the unify push comes as deviceStatusChange, its params.data lifted into params
        assertEquals("deviceStatusChange", js.events.get(0));
        assertEquals("GW0001", js.eventParams.get(0).getString("uuid"));
        assertEquals("off", js.eventParams.get(0).getJSONObject("onlineState").getString("value"));
        bridge.destroy();
    }
}
