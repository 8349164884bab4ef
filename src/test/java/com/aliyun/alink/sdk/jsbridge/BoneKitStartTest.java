/*
 * Checks what the BoneKit app start leaves in place: the plugin registry, a foreground/background
 * listener over activity lifecycles, the URL handler that opens RN plugin pages, the router plugin
 * and the device watcher's UUID bookkeeping. Plugin calls go through a new BoneBridgeNative and
 * RecordingBridge.call, and page launches are read back as intents from Robolectric's shadows. Two
 * tests call or re-register BoneUrlHandler themselves because the Router is shared across test
 * classes and another class replaces its handler.
 */
package com.aliyun.alink.sdk.jsbridge;

import static com.aliyun.alink.sdk.jsbridge.RecordingBridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.alink.page.pageroutor.BoneV2Router;
import com.aliyun.alink.sdk.bonekit.BoneUrlHandler;
import com.aliyun.alink.sdk.bonekit.LifecycleRegistrar;
import com.aliyun.iot.aep.component.router.Router;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the app start (AlinkSDK.initBoneKit) sets going, and the plugins that need no cloud. */
@RunWith(RobolectricTestRunner.class)
public class BoneKitStartTest {

    @Test
    public void appStartRegistersThePlugins() {
        // BonePluginRegistry.get is static and this test does no setup of its own, so each name
        // must already be registered; a missing one fails with its name as the message.
        for (String name : new String[]{"BoneSystem", "BoneApp", "BoneDeviceWatcher", "BoneUserTrack", "BoneRequest",
                "BoneUserAccount", "BoneRCTRouter", "BoneDeviceHotspotConfigure", "BoneDeviceWifiConfigure"}) {
            assertNotNull(name, BonePluginRegistry.get(name));
        }
    }

    @Test
    public void lifecycleRegistrarCountsForegroundAndBackground() {
        final List<String> calls = new ArrayList<>();
        new LifecycleRegistrar().register(RuntimeEnvironment.getApplication(), new LifecycleRegistrar.ForegroundListener() {
            @Override
            public void onFrontToBack() {
                calls.add("back");
            }

            @Override
            public void onBackToFront() {
                calls.add("front");
            }
        });
        // Two activities are started so the listener can be seen to fire only on the step from one
        // started activity to none and back, not on each stop.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        // Stopping the first goes from 2 started activities to 1, which is still foreground, so no
        // call yet.
        assertTrue(calls.isEmpty());
        second.pause().stop();
        second.start();
        // Stopping the second goes from 1 to 0 and gives back; starting it again goes from 0 to 1
        // and gives front, in that order.
        assertEquals("[back, front]", calls.toString());
    }

    @Test
    public void pluginUrlOpensRNActivityV2() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("deviceId", "GW0001");
        // The plugin's bundle URL sits percent-encoded in the url query parameter; the handler
        // must pass the whole outer URL on unchanged as the intent's data.
        String url = "https://app.example/page/react?url=https%3A%2F%2Fcdn%2Fp%2Findex.js&code=plugin1";
        // (ARouterTest puts its own handler on this URL in the shared Router, so call BoneKit's directly)
        new BoneUrlHandler().onUrlHandle(app, url, extras, false, -1);
        // getNextStartedActivity takes the intent that was started on the application, which here
        // can only be the one onUrlHandle launched.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.aliyun.alink.page.rn.RNActivityV2", intent.getComponent().getClassName());
        assertEquals(url, intent.getDataString());
        // The extras bundle given to the handler ends up on the launch intent.
        assertEquals("GW0001", intent.getStringExtra("deviceId"));
    }

    @Test
    public void routerPlugin() throws Exception {
        RecordingBridge js = new RecordingBridge();
        BoneBridgeNative bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), js);
        RecordingBridge.Result r = call(bridge, "BoneRCTRouter", "isValidURL", "https://example.com/a.html");
        assertEquals(true, r.success.getBoolean("result"));
        r = call(bridge, "BoneRCTRouter", "isValidURL", "nothing");
        // A bare word with no scheme or host is reported as not a valid URL, with result false
        // rather than a failure.
        assertEquals(false, r.success.getBoolean("result"));
        // no page to open from
        r = call(bridge, "BoneRCTRouter", "open", "https://example.com/a.html", new JSONObject(), new JSONObject());
        // js.activity is null here, so open has no page to launch from and fails with code 4801
        // instead of starting anything.
        assertEquals("4801", r.code);
    }

    @Test
    public void routerOpensAPluginPageAndHandsItsResultToJs() throws Exception {
        // a route as the cloud's config gives it, and BoneKit's page handler (ARouterTest replaces it in the shared Router)
        BoneV2Router.getInstance().updateRouterTable("{\"hosts\":{\"cdn\":\"http://127.0.0.1:30081\"},"
                + "\"appConf\":{\"plugins\":[{\"id\":\"p1\",\"runtime\":\"bone-alink-rn\",\"pkg\":{\"url\":\"{cdn}/p1/index.js\"}}]},"
                + "\"routers\":{\"plug\":{\"id\":\"p1\"}}}");
        // The table above maps the route plug to plugin p1, whose package URL uses {cdn} from
        // hosts; registering BoneUrlHandler for the react page prefix lets this test reach
        // RNActivityV2 even after another class replaced the handler.
        Router.getInstance().registerModuleUrlHandler(Collections.singletonList("https://app.example/page/react"), new BoneUrlHandler());
        RecordingBridge js = new RecordingBridge();
        // A set-up activity is given so open has a page to start the plugin page from for a
        // result.
        js.activity = Robolectric.buildActivity(Activity.class).setup().get();
        BoneBridgeNative bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), js);
        RecordingBridge.Result r = call(bridge, "BoneRCTRouter", "open", "alink://p.aliplus.com/plug",
                new JSONObject("{\"uuid\":\"GW0001\"}"), new JSONObject("{\"isReceivedResult\":true}"));
        // With isReceivedResult set, the page is started for a result with request code 1001, and
        // uuid from the params arrives as an intent extra.
        assertEquals(true, r.success.getBoolean("result"));
        ShadowActivity.IntentForResult page = shadowOf(js.activity).getNextStartedActivityForResult();
        assertEquals("com.aliyun.alink.page.rn.RNActivityV2", page.intent.getComponent().getClassName());
        assertEquals(1001, page.requestCode);
        assertEquals("GW0001", page.intent.getStringExtra("uuid"));

        // Feeding request code 1001 back through the bridge turns the result intent into one
        // BoneReceivedResult event whose params hold its extras, such as picked.
        bridge.dispatchOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("picked", "lamp"));
        assertEquals("[BoneReceivedResult]", js.events.toString());
        assertEquals("lamp", js.eventParams.get(0).getString("picked"));
    }

    @Test
    public void deviceWatcher() throws Exception {
        // No login is done in this test, yet adding and querying UUIDs answer successfully.
        BoneBridgeNative bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), new RecordingBridge());
        RecordingBridge.Result r = call(bridge, "BoneDeviceWatcher", "addUUIDs", new JSONArray("[\"GW0001\"]"));
        assertNotNull(r.success);
        r = call(bridge, "BoneDeviceWatcher", "hasUUID", "GW0001");
        assertEquals(true, r.success.getBoolean("result"));
        r = call(bridge, "BoneDeviceWatcher", "isWatch");
        assertEquals(true, r.success.getBoolean("result"));
        r = call(bridge, "BoneDeviceWatcher", "addUUIDs", new JSONArray());
        // An empty UUID array fails with 4502 and an empty UUID string with 4501, so each argument
        // check has its own code.
        assertEquals("4502", r.code);
        r = call(bridge, "BoneDeviceWatcher", "hasUUID", "");
        assertEquals("4501", r.code);
        bridge.destroy();
    }
}
