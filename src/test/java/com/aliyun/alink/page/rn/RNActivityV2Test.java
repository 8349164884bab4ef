/*
 * Opens RNActivityV2 with a page URL that carries the plugin bundle's address and the plugin code,
 * then follows the page through its loading states. The preload pool builds a React instance from
 * the SDK bundle. The test then calls BoneBootStrap.onSDKLoadCompleted, the page loads the plugin
 * bundle and runs the app, and onRenderCompleted finishes loading. A loopback HttpServer serves
 * all bundles, answering 404 under /missing and holding /slow requests until the test releases
 * them. ShadowCatalystInstanceImpl records each loaded script, and the progress bar's values show
 * how far the page got.
 */
package com.aliyun.alink.page.rn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.alink.alirn.cache.CachePluginConfigCallback;
import com.aliyun.alink.alirn.cache.CachePluginDetailCallback;
import com.aliyun.alink.alirn.preloadV2.PreloadConfiguration;
import com.aliyun.alink.alirn.preloadV2.ReactInstanceManagerWrapperPool;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKCallback;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKInfo;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKProvider;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBootStrap;
import com.aliyun.alink.sdk.alirn.CacheDownloader;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import standin.rn.JsSide;
import standin.rn.RnTestInstance;
import standin.rn.ShadowArguments;
import standin.rn.ShadowCatalystInstanceImpl;
import standin.rn.ShadowSoLoader;
import standin.rn.ShadowYogaNode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device panel page: RNActivityV2 opened with a plugin id gets an instance from the preload pool
 * (SDK bundle fetched through the cache from a loopback server), then the plugin's bundle, and shows
 * its loading states and errors. No JS engine runs on this JVM: the test plays the bundles' part by
 * calling the BoneBootStrap native module the way they do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCatalystInstanceImpl.class, ShadowYogaNode.class, JsSide.class},
        instrumentedPackages = {"com.facebook.react.", "com.facebook.soloader.", "com.facebook.yoga.", "com.facebook.jni."})
public class RNActivityV2Test {

    // The server is shared by all tests: it is started once per class, and its address is kept in
    // base.
    static HttpServer server;
    // slowAsked opens when a /slow request arrives, and slowRelease lets that request finish. Both
    // latches are one-shot, so after the first release no later /slow request is held.
    static final CountDownLatch slowAsked = new CountDownLatch(1);
    static final CountDownLatch slowRelease = new CountDownLatch(1);
    static String base;

    @BeforeClass
    public static void startCdn() throws Exception {
        // Port 0 lets the system choose a free port, which is read back after start to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/slow")) {
                slowAsked.countDown();
                try {
                    slowRelease.await();
                } catch (InterruptedException e) {
                }
            }
            // Paths under /missing get an empty body, sent as a 404 with length -1 so no body
            // follows. Any other path gets a 200 and a short comment naming the path, which is
            // enough for a file to be stored.
            byte[] body = path.startsWith("/missing") ? new byte[0]
                    : ("/* bundle " + path + " */").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopCdn() {
        server.stop(0);
    }

    static String sdkUrl;

    @Before
    public void setUp() {
        // frames only when the clock moves, so RN's frame callbacks don't keep the looper busy
        ShadowChoreographer.setPaused(true);
        // These recording classes keep static state, so it is cleared before each test.
        ShadowCatalystInstanceImpl.reset();
        JsSide.reset();
        // sdkUrl is reset for every test because instanceThatFailsToBuildShowsError points it at
        // /missing, and the provider reads the field on each call.
        sdkUrl = base + "/bone-sdk/sdk.android.js";
        RNGlobalConfig.setCache(new DownloadingCache());
        ReactInstanceManagerWrapperPool.getInstance().initialize((Application) RuntimeEnvironment.getApplication(),
                new PreloadConfiguration() {
                    @Override
                    public int getInstanceNumber() {
                        return 0;
                    }

                    @Override
                    public String getModuleName() {
                        return "Bone";
                    }

                    @Override
                    public SDKProvider getSDKProvider() {
                        return new SDKProvider() {
                            @Override
                            public void getDefaultSDK(SDKCallback callback) {
                                // The default SDK is version 1.0.0, the sdkVer named in plugin-1's
                                // details. The provider answers at once with id bone-alink-rn, the
                                // requested version and the bundle at sdkUrl.
                                getSDK("1.0.0", callback);
                            }

                            @Override
                            public void getSDK(String version, SDKCallback callback) {
                                SDKInfo info = new SDKInfo();
                                info.id = "bone-alink-rn";
                                info.version = version;
                                info.entryName = "index.android";
                                info.url = sdkUrl;
                                callback.onSDKReady(info);
                            }
                        };
                    }
                });
    }

    /** Plugin details from a map, files through the project's downloader (empty path when it fails). */
    static class DownloadingCache implements Cache {
        @Override
        public String getCacheFile(Context context, String url) {
            return "";
        }

        @Override
        public void getCacheFileAsync(Context context, String name, String url, CacheCallback callback) {
            String path;
            try {
                // Any exception from the download becomes an empty path, and the page treats that
                // as a failed download, as the /missing tests show.
                path = CacheDownloader.getInstance(context).getFilePath(context, url);
            } catch (Exception e) {
                path = "";
            }
            callback.onFileReady(path);
        }

        @Override
        public void getPluginDetailAsync(Context context, String pluginId, CachePluginDetailCallback callback) {
            // Only plugin-1 has details (runtime rn, version 1.2.0, SDK 1.0.0); any other id gets
            // an empty string.
            callback.onDetailReady("plugin-1".equals(pluginId) ? "{\"runtime\":\"rn\",\"ver\":\"1.2.0\",\"sdkVer\":\"1.0.0\"}" : "");
        }

        @Override
        public void getPluginConfigAsync(Context context, String pluginId, String configId, CachePluginConfigCallback callback) {
            callback.onConfigReady("");
        }
    }

    static ActivityController<RNActivityV2> open(String bizPath, String code) {
        // Uri.Builder encodes the query values, so a query and fragment inside bizPath stay within
        // the url parameter instead of becoming part of the page URL.
        Uri uri = Uri.parse("https://app.example/page/react").buildUpon()
                .appendQueryParameter("url", base + bizPath)
                .appendQueryParameter("code", code)
                .build();
        // setup() takes the activity through create, start and resume, so the page starts loading
        // before this returns.
        return Robolectric.buildActivity(RNActivityV2.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
    }

    @Test
    public void panelPageLoadsSdkThenPluginBundleAndRenders() throws Exception {
        ActivityController<RNActivityV2> controller = open("/plugins/plugin-1/index.js?x=1#top", "plugin-1");
        RNActivityV2 activity = controller.get();
        ProgressBar progressBar = activity.findViewById(alink.android_alinkapp_sdk_bonekit.R.id.progress_bar_rn);

        // the pool builds an instance: the SDK bundle comes from the CDN through the cache
        RnTestInstance.waitFor(() -> ShadowCatalystInstanceImpl.instanceThatLoaded("sdk.android.js") != null);
        // At this stage the page shows 10 and the container does not consume a back press.
        assertEquals(10, progressBar.getProgress());
        assertFalse(activity.rnContainer.onBackPressed());
        CatalystInstanceImpl instance = ShadowCatalystInstanceImpl.instanceThatLoaded("sdk.android.js");

        // the SDK bundle reports it has loaded; the page then loads the plugin's bundle (no query, no hash)
        instance.getNativeModule(BoneBootStrap.class).onSDKLoadCompleted();
        RnTestInstance.waitFor(() -> JsSide.lastArgs("AppRegistry.runApplication") != null);
        // scripts lists the loaded scripts in order, so index 1 is the plugin bundle that follows
        // the SDK bundle.
        assertTrue(ShadowCatalystInstanceImpl.scripts.get(1).endsWith("index.js"));
        // The first argument of runApplication is the module name "Bone" from the pool's
        // configuration.
        assertEquals("Bone", JsSide.lastArgs("AppRegistry.runApplication")[0]);
        assertEquals(80, progressBar.getProgress());

        // the plugin reports it has rendered
        instance.getNativeModule(BoneBootStrap.class).onRenderCompleted();
        // The move to 100 may not happen within the call, so the test waits for it rather than
        // asserting at once.
        RnTestInstance.waitFor(() -> progressBar.getProgress() == 100);
        controller.pause().stop().destroy();
    }

    static View retry(RNActivityV2 activity) {
        return activity.findViewById(alink.android_alinkapp_sdk_bonekit.R.id.aloadview2_textview_retry);
    }

    @Test
    public void pluginBundleThatFailsToDownloadShowsErrorAndRetryLoadsAgain() throws Exception {
        ActivityController<RNActivityV2> controller = open("/missing/plugin.js", "plugin-1");
        RNActivityV2 activity = controller.get();
        RnTestInstance.waitFor(() -> ShadowCatalystInstanceImpl.instanceThatLoaded("sdk.android.js") != null);
        ShadowCatalystInstanceImpl.instanceThatLoaded("sdk.android.js").getNativeModule(BoneBootStrap.class).onSDKLoadCompleted();

        // The plugin bundle's 404 leaves the download with an empty path, so the page shows retry
        // without loading a second script or running the app.
        RnTestInstance.waitFor(() -> retry(activity) != null && retry(activity).getVisibility() == View.VISIBLE);
        assertEquals(1, ShadowCatalystInstanceImpl.scripts.size());
        assertNull(JsSide.lastArgs("AppRegistry.runApplication"));

        // retry: the page is built again from the start, with a new instance
        retry(activity).performClick();
        // The new instance loads the SDK bundle again, which brings the script count to 2; the
        // retry view hides and the bar is back at 10.
        RnTestInstance.waitFor(() -> ShadowCatalystInstanceImpl.scripts.size() == 2);
        assertEquals(View.GONE, retry(activity).getVisibility());
        assertEquals(10, ((ProgressBar) activity.findViewById(alink.android_alinkapp_sdk_bonekit.R.id.progress_bar_rn)).getProgress());
        controller.pause().stop().destroy();
    }

    @Test
    public void instanceThatFailsToBuildShowsError() throws Exception {
        // Pointing the SDK at /missing makes the instance build fail before any script loads, so
        // the bar stays at 0 and retry shows.
        sdkUrl = base + "/missing/sdk.android.js";
        ActivityController<RNActivityV2> controller = open("/plugins/plugin-1/index.js", "plugin-1");
        RNActivityV2 activity = controller.get();

        RnTestInstance.waitFor(() -> retry(activity) != null && retry(activity).getVisibility() == View.VISIBLE);
        assertTrue(ShadowCatalystInstanceImpl.scripts.isEmpty());
        assertEquals(0, ((ProgressBar) activity.findViewById(alink.android_alinkapp_sdk_bonekit.R.id.progress_bar_rn)).getProgress());
        controller.pause().stop().destroy();
    }

    @Test
    public void closingThePageWhileThePluginBundleDownloadsDoesNotCrash() throws Exception {
        ActivityController<RNActivityV2> controller = open("/slow/plugin.js", "plugin-1");
        RnTestInstance.waitFor(() -> ShadowCatalystInstanceImpl.instanceThatLoaded("sdk.android.js") != null);
        ShadowCatalystInstanceImpl.instanceThatLoaded("sdk.android.js").getNativeModule(BoneBootStrap.class).onSDKLoadCompleted();
        // Waiting on slowAsked makes sure the plugin download is in flight before the page is
        // destroyed.
        RnTestInstance.waitFor(() -> slowAsked.getCount() == 0);

        // the user leaves while the plugin's bundle downloads; it arrives afterwards
        controller.pause().stop().destroy();
        // Releasing the held request only after destroy makes the bundle arrive at a page that no
        // longer exists.
        slowRelease.countDown();
        // The script count of 2 shows the late bundle still reached the instance. The sleep and
        // looper idle then run whatever it posted, and the test passes if nothing throws.
        RnTestInstance.waitFor(() -> ShadowCatalystInstanceImpl.scripts.size() == 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
