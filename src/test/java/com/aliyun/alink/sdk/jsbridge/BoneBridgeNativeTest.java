/*
 * Drives plugin calls through BoneBridgeNative the way JS would, waiting on each answer with
 * RecordingBridge.call, and checks both the answers and the failure code for unknown names or
 * mismatched arguments. setUp gives every test a fresh RecordingBridge and bridge, so no recorded
 * results or events carry over between tests.
 */
package com.aliyun.alink.sdk.jsbridge;

import static com.aliyun.alink.sdk.jsbridge.RecordingBridge.call;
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
        // The bridge runs over the Robolectric application with the recorder as its JS side, and
        // js.activity stays null, so none of these calls has a current page.
        bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), js);
    }

    @Test
    public void userTrackCommitEvent() throws Exception {
        RecordingBridge.Result r = call(bridge, "BoneUserTrack", "commitEvent", "e1", "page", "click", new JSONObject("{\"k\":1}"));
        // commitEvent takes three strings and a JSON object, and answers with a result field of
        // success.
        assertEquals("success", r.success.getString("result"));
    }

    @Test
    public void systemAndAppInfo() throws Exception {
        JSONObject system = call(bridge, "BoneSystem", "getSystemInfo").success;
        assertEquals("android", system.getString("platform"));
        // 35 is the API level this test expects the Robolectric runtime to report through
        // getSystemInfo.
        assertEquals(35, system.getInt("apiLevel"));
        JSONObject app = call(bridge, "BoneApp", "getAppInfo").success;
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), app.getString("packageName"));
    }

    @Test
    public void unknownPluginOrMethod() throws Exception {
        RecordingBridge.Result r = call(bridge, "NoSuchPlugin", "commitEvent");
        // An unknown plugin and an unknown method on a known plugin both end in the failed path
        // with the same code 4201, not in success.
        assertEquals("4201", r.code);
        r = call(bridge, "BoneUserTrack", "noSuchMethod");
        assertEquals("4201", r.code);
    }

    @Test
    public void badArguments() throws Exception {
        // a JSON array where the plugin takes an object, and more arguments than the method has
        RecordingBridge.Result r = call(bridge, "BoneUserTrack", "commitEvent", "e1", "page", "click", new JSONArray());
        // A type mismatch fails the whole call, so success is never set and stays null next to the
        // 4201 code.
        assertEquals("4201", r.code);
        assertNull(r.success);
        r = call(bridge, "BoneSystem", "getSystemInfo", "extra");
        assertEquals("4201", r.code);
    }
}
