package com.aliyun.alink.sdk.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JS calls into the plugins the app start registered, through BoneBridgeNative as RCTBoneBridge makes them. */
@RunWith(RobolectricTestRunner.class)
public class BoneBridgeNativeTest {
    RecordingBridge js;
    BoneBridgeNative bridge;

    @Before
    public void setUp() {
        js = new RecordingBridge();
        bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), js);
    }

    RecordingBridge.Result call(String module, String method, Object... args) {
        RecordingBridge.Result r = new RecordingBridge.Result();
        bridge.call(module, method, args, r);
        return r;
    }

    @Test
    public void userTrackCommitEvent() throws Exception {
        RecordingBridge.Result r = call("BoneUserTrack", "commitEvent", "e1", "page", "click", new JSONObject("{\"k\":1}"));
        assertEquals("success", r.success.getString("result"));
    }

    @Test
    public void systemAndAppInfo() throws Exception {
        JSONObject system = call("BoneSystem", "getSystemInfo").success;
        assertEquals("android", system.getString("platform"));
        assertEquals(35, system.getInt("apiLevel"));
        JSONObject app = call("BoneApp", "getAppInfo").success;
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), app.getString("packageName"));
    }

    @Test
    public void unknownPluginOrMethod() {
        RecordingBridge.Result r = call("NoSuchPlugin", "commitEvent");
        assertEquals("4201", r.code);
        r = call("BoneUserTrack", "noSuchMethod");
        assertEquals("4201", r.code);
    }

    @Test
    public void badArguments() {
        // a JSON array where the plugin takes an object, and more arguments than the method has
        RecordingBridge.Result r = call("BoneUserTrack", "commitEvent", "e1", "page", "click", new JSONArray());
        assertEquals("4201", r.code);
        assertNull(r.success);
        r = call("BoneSystem", "getSystemInfo", "extra");
        assertEquals("4201", r.code);
    }
}
