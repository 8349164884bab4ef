/*
 * Tests ReactInstanceManagerWrapperPool against a loopback HTTP server that serves the base
 * bundle. The first test uses the shared pool with pre-render on. It waits for the bundle to load
 * and checks that nothing is handed out yet. It then waits for "Bone" to run and sends the
 * will-render report on that instance, after which it polls until the pool hands out a wrapper in
 * the BaseRendered state. The second test uses a fresh pool whose server holds each request until
 * a latch opens and then answers 404, so two callers queue on the same build and both must get
 * onFailed. Each test stops its server in finally.
 */
package com.aliyun.alink.alirn.preload;

import android.app.Application;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
import com.aliyun.alink.sdk.alirn.EmptyCache;
import com.aliyun.alink.sdk.alirn.OnReactInstanceReadyListener;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapper;
import com.aliyun.alink.sdk.alirn.WrapperState;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import static org.junit.Assert.assertNull;

/**
 * The first preload pool, as the app configures it: at start it downloads the base bundle (loopback
 * CDN), boots an instance and pre-renders "Bone"; once the bone reports it will render, the pool
 * hands the instance out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCatalystInstanceImpl.class, ShadowYogaNode.class, JsSide.class},
        instrumentedPackages = {"com.facebook.react.", "com.facebook.soloader.", "com.facebook.yoga.", "com.facebook.jni."})
public class PreloadPoolTest {

    @Test
    public void poolBuildsPreRendersAndHandsOutAnInstance() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the bundle URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same small body with status 200, so the bundle URL's path only
            // has to end in base.android.js.
            byte[] body = "/* base */".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
        ShadowCatalystInstanceImpl.reset();
        JsSide.reset();
        RNGlobalConfig.setCache(new EmptyCache());
        final String bundleUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/bone-base/base.android.js";
        final ReactInstanceManagerWrapperPool pool = ReactInstanceManagerWrapperPool.getInstance();
        try {
            ShadowChoreographer.setPaused(true);
            pool.initialize((Application) RuntimeEnvironment.getApplication(), new PreloadConfiguration() {
                public String getModuleName() { return "Bone"; }
                public String getBundleUrl() { return bundleUrl; }
                // One instance is built at start (up to three allowed), with pre-render and reuse
                // both on.
                public int getMinInstanceNumber() { return 1; }
                public int getMaxInstanceNumber() { return 3; }
                public boolean isPreRenderEnable() { return true; }
                public boolean isReuseEnable() { return true; }
            });

            // The instance has loaded the base bundle, but the pool still hands out nothing,
            // because it waits for the bone's will-render report.
            RnTestInstance.waitFor(() -> ShadowCatalystInstanceImpl.instanceThatLoaded("base.android.js") != null);
            assertNull(pool.getReactInstanceManagerWrapper());

            // the base bundle runs "Bone", which reports it will render
            RnTestInstance.waitFor(() -> JsSide.lastArgs("AppRegistry.runApplication") != null);
            assertEquals("Bone", JsSide.lastArgs("AppRegistry.runApplication")[0]);
            CatalystInstanceImpl instance = ShadowCatalystInstanceImpl.instanceThatLoaded("base.android.js");
            // The report is sent on the very instance that loaded the base bundle, which is the
            // one the pool is preparing.
            instance.getNativeModule(PerformanceTrackerModule.class).onBoneWillRender(new JavaOnlyMap());

            // The one-element array lets the polling lambda keep the wrapper it got, since
            // getReactInstanceManagerWrapper is retried until it returns one.
            final ReactInstanceWrapper[] handedOut = new ReactInstanceWrapper[1];
            RnTestInstance.waitFor(() -> (handedOut[0] = pool.getReactInstanceManagerWrapper()) != null);
            assertEquals(WrapperState.BaseRendered, handedOut[0].getState());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void everyCallerWaitingOnAFailedBuildIsTold() throws Exception {
        // The latch blocks the server's handler, keeping the build in progress while both callers
        // register; it is released only after both have asked.
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
            }
            // A length of -1 sends the 404 with no body, so the download fails.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        RNGlobalConfig.setCache(new EmptyCache());
        final String bundleUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/bone-base/base.android.js";
        // A new pool rather than the shared one, so the first test's instances cannot answer these
        // callers.
        final ReactInstanceManagerWrapperPool pool = new ReactInstanceManagerWrapperPool();
        try {
            pool.initialize((Application) RuntimeEnvironment.getApplication(), new PreloadConfiguration() {
                public String getModuleName() { return "Bone"; }
                public String getBundleUrl() { return bundleUrl; }
                public int getMinInstanceNumber() { return 1; }
                // With min and max both 1 and pre-render off, there is a single plain build for
                // both callers to wait on.
                public int getMaxInstanceNumber() { return 1; }
                public boolean isPreRenderEnable() { return false; }
                public boolean isReuseEnable() { return false; }
            });

            // two pages wait on the build that is under way, which then fails
            final int[] failed = new int[1];
            // The same listener is passed twice; the counter counts onFailed calls, so reaching 2
            // shows each of the two queued requests was told.
            OnReactInstanceReadyListener page = new OnReactInstanceReadyListener() {
                public void onReady(ReactInstanceWrapper wrapper) { }
                public void onFailed(int errorCode, String message, Exception exception) { failed[0]++; }
            };
            pool.getReactInstanceManagerWrapperAsync(page);
            pool.getReactInstanceManagerWrapperAsync(page);
            release.countDown();
            RnTestInstance.waitFor(() -> failed[0] == 2);
        } finally {
            server.stop(0);
        }
    }
}
