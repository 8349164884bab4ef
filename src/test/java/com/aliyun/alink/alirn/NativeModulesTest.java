/*
 * Exercises the native modules the way JS would call them, on one React instance that setUp builds
 * from three packages and resumes with a Robolectric activity as host. Each test fetches a module
 * from the instance's context and calls it. Callback replies land in replies, and what Java sent
 * to JS is read back from JsSide. JsSide and ShadowCatalystInstanceImpl keep static records, so
 * setUp clears both before building the instance. Results that arrive later are polled with
 * RnTestInstance.waitFor.
 */
package com.aliyun.alink.alirn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackageV2;
import com.aliyun.alink.alirn.rnpackage.alinkcore.NoneDevPackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModuleV2;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent.KeyEventModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
import com.aliyun.alink.sdk.bone.plugins.system.BoneSystem;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.aliyun.alink.sdk.rn.external.ALinkExternalPackage;
import com.aliyun.alink.sdk.rn.external.nativemodules.broadcast.BroadcastModule;
import com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker.ColorPickerModule;
import com.aliyun.alink.sdk.rn.external.nativemodules.volume.VolumeModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SizeMonitoringFrameLayout;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.rn.JsSide;
import standin.rn.RnTestInstance;
import standin.rn.ShadowArguments;
import standin.rn.ShadowCatalystInstanceImpl;
import standin.rn.ShadowSoLoader;
import standin.rn.ShadowYogaNode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The native modules as JS calls them, on an instance built with the project's packages (the JS side is
 * the test; what Java sends to JS is recorded by the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCatalystInstanceImpl.class, ShadowYogaNode.class, JsSide.class},
        instrumentedPackages = {"com.facebook.react.", "com.facebook.soloader.", "com.facebook.yoga.", "com.facebook.jni."})
public class NativeModulesTest {

    ReactInstanceManager manager;
    ReactContext context;
    Activity activity;
    // Each callback appends its whole argument array here in call order, so a test indexes it by
    // how many callbacks have answered before: the first reply is at 0, the second at 1.
    final List<Object[]> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The recorders are static and outlive a test, so they are cleared before the new instance
        // can send anything.
        JsSide.reset();
        ShadowCatalystInstanceImpl.reset();
        manager = RnTestInstance.start((Application) RuntimeEnvironment.getApplication(),
                new ALinkCorePackageV2(), new NoneDevPackage(), new ALinkExternalPackage());
        context = manager.getCurrentReactContext();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.onHostResume(activity, null);
    }

    @Test
    public void keyRegisteredByJsIsConsumedByTheContainerAndSentToJs() {
        RNContainerV2 container = new RNContainerV2(activity);
        // The container's key handling goes through this field, so it is pointed at the test's
        // instance rather than one of its own.
        container.reactInstanceManager = manager;
        // Only a registered key code is consumed: VOLUME_DOWN is registered here and onKeyDown
        // returns true, while CAMERA never is and onKeyUp returns false below.
        context.getNativeModule(KeyEventModule.class).registerKey(KeyEvent.KEYCODE_VOLUME_DOWN);

        assertTrue(container.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // lastArgs gives the argument array of the most recent recorded call to that JS method;
        // element 0 is the event name and element 1 the payload map.
        Object[] emitted = JsSide.lastArgs("RCTDeviceEventEmitter.emit");
        assertEquals("onKeyEvent", emitted[0]);
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, ((ReadableMap) emitted[1]).getInt("keyCode"));
        assertEquals(KeyEvent.ACTION_DOWN, ((ReadableMap) emitted[1]).getInt("eventAction"));

        assertFalse(container.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)));
    }

    @Test
    public void loadEventsWaitForTheBoneAndGoToTheJsModuleBoneBootStrap() {
        PerformanceTrackerModule tracker = context.getNativeModule(PerformanceTrackerModule.class);
        Bundle start = new Bundle();
        start.putString("pluginId", "plugin-1");
        tracker.onLoadStart(start);
        // Until the bone reports it will render, the load-start event is held back, so no
        // BoneBootStrap.emit may be recorded yet.
        assertTrue(JsSide.calls.isEmpty() || !JsSide.calls.contains("BoneBootStrap.emit"));

        // The will-render report releases the held load-start event, which then carries the
        // pluginId given to onLoadStart.
        tracker.onBoneWillRender(new JavaOnlyMap());
        Object[] emitted = JsSide.lastArgs("BoneBootStrap.emit");
        assertEquals("loadStart", emitted[0]);
        assertEquals("plugin-1", ((ReadableMap) emitted[1]).getString("pluginId"));

        // The memory figures come back through the callback as a map in the first argument, and
        // its "max" entry must be above zero.
        tracker.getMemoryInfo(args -> replies.add(args));
        assertTrue(((ReadableMap) replies.get(0)[0]).getInt("max") > 0);
    }

    @Test
    public void hotLoaderChecksItsOptionsAndLoadsTheBundleFromTheCache() throws Exception {
        HotLoaderModuleV2 hotLoader = context.getNativeModule(HotLoaderModuleV2.class);
        // Without a pluginId the call is refused before any loading: the first reply is an error
        // map whose message is "need pluginId".
        hotLoader.loadBundle(JavaOnlyMap.of("bundleUrl", "http://127.0.0.1:1/p.js"), args -> replies.add(args));
        assertEquals("need pluginId", ((ReadableMap) replies.get(0)[0]).getString("message"));

        // The bundle file is written into the activity's cache directory; the cache set next hands
        // out this path for "plugin-2" and an empty path for any other name.
        final String file = activity.getCacheDir() + "/plugin-2.js";
        java.nio.file.Files.write(java.nio.file.Paths.get(file), "/* plugin */".getBytes());
        RNGlobalConfig.setCache(new com.aliyun.alink.sdk.alirn.EmptyCache() {
            @Override
            public void getCacheFileAsync(android.content.Context c, String name, String url, com.aliyun.alink.alirn.cache.CacheCallback callback) {
                callback.onFileReady("plugin-2".equals(name) ? file : "");
            }
        });
        // The second reply reports success, but the script itself is loaded afterwards, so the
        // test waits until the catalyst instance records this file among its scripts.
        hotLoader.loadBundle(JavaOnlyMap.of("bundleUrl", "http://127.0.0.1:1/p.js", "pluginId", "plugin-2"), args -> replies.add(args));
        assertEquals("success", ((ReadableMap) replies.get(1)[0]).getString("result"));
        RnTestInstance.waitFor(() -> ShadowCatalystInstanceImpl.scripts.contains(file));
    }

    @Test
    public void volumeAndBroadcastModules() throws Exception {
        VolumeModule volume = context.getNativeModule(VolumeModule.class);
        volume.setVolume(AudioManager.STREAM_MUSIC, 5);
        volume.getVolume(AudioManager.STREAM_MUSIC, args -> replies.add(args));
        // getVolume answers the level in element 1 of its reply, so the 5 set above on the music
        // stream is read back as 5.
        assertEquals(5, ((Number) replies.get(0)[1]).intValue());

        BroadcastModule broadcast = context.getNativeModule(BroadcastModule.class);
        // Registering for a list of actions answers one JSON string reporting success, which is
        // the second reply.
        broadcast.registerReceiver(JavaOnlyArray.of("com.example.PING"), args -> replies.add(args));
        assertArrayEquals(new Object[]{"{\"result\":\"success\"}"}, replies.get(1));
        // Clearing the recorder first means the wait below can only be satisfied by an emit the
        // broadcast caused.
        JsSide.reset();
        activity.sendBroadcast(new Intent("com.example.PING").putExtra("n", 3));
        RnTestInstance.waitFor(() -> JsSide.lastArgs("RCTDeviceEventEmitter.emit") != null);
        Object[] emitted = JsSide.lastArgs("RCTDeviceEventEmitter.emit");
        assertEquals("onReceiveBroadcast", emitted[0]);
        assertEquals("com.example.PING", ((ReadableMap) emitted[1]).getString("action"));
        // The intent's extras reach JS under the "args" map, so the extra n=3 is read back as an
        // int 3.
        assertEquals(3, ((ReadableMap) emitted[1]).getMap("args").getInt("n"));
    }

    @Test
    public void boneBridgeCallsPluginsAndAnswersErrors() {
        // The plugin class is registered under its name before the bridge can route a call to it.
        BonePluginRegistry.register("BoneSystem", BoneSystem.class);
        BoneBridge bridge = context.getNativeModule(BoneBridge.class);

        bridge.call("BoneSystem", "getSystemInfo", new JavaOnlyArray(), args -> replies.add(args));
        // Replies take the form (error, result): a call that succeeds gets a null error and a
        // result map with "platform" set to "android".
        assertEquals(null, replies.get(0)[0]);
        assertEquals("android", ((ReadableMap) replies.get(0)[1]).getString("platform"));

        bridge.call("NoSuchPlugin", "run", new JavaOnlyArray(), args -> replies.add(args));
        // An unknown plugin name is answered with an error map whose code is "4201" and a null
        // result.
        assertEquals("4201", ((ReadableMap) replies.get(1)[0]).getString("code"));
        assertEquals(null, replies.get(1)[1]);
    }

    @Test
    public void colorPickerAnswersThePixelColourOfAView() throws Exception {
        UIManagerModule ui = context.getNativeModule(UIManagerModule.class);
        SizeMonitoringFrameLayout view = new SizeMonitoringFrameLayout(activity);
        view.layout(0, 0, 40, 30);
        // The tag returned for the root view is what the picker uses to find the view.
        int tag = ui.addMeasuredRootView(view);
        // this JVM draws no pixels: the view's drawn picture is put in its drawing cache
        view.setDrawingCacheEnabled(true);
        // The point (30, 20) lies inside the 40 by 30 view laid out above.
        view.getDrawingCache().setPixel(30, 20, Color.rgb(0x12, 0x80, 0xFE));

        ColorPickerModule picker = context.getNativeModule(ColorPickerModule.class);
        picker.pick(tag, 30, 20, args -> replies.add(args));
        // The pick is carried out when the UI manager completes its batch, so onBatchComplete
        // comes after pick and before the wait for the reply.
        ui.onBatchComplete();
        RnTestInstance.waitFor(() -> !replies.isEmpty());
        ReadableMap colour = (ReadableMap) replies.get(0)[0];
        // The pixel's channels come back under the keys "Red", "Green" and "Blue", each as an int
        // from 0 to 255.
        assertEquals(0x12, colour.getInt("Red"));
        assertEquals(0x80, colour.getInt("Green"));
        assertEquals(0xFE, colour.getInt("Blue"));
    }
}
