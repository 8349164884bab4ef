/*
 * Covers offline bundles, route tables and package config, using a local CDN server and a cloud
 * server. setUp starts the CDN on a fixed loopback address serving files from stubs/data/cdn, sets
 * the app key and creates the BundleManager singleton, and tearDown stops both servers. Most tests
 * feed a JSON config made by config() to notifyUpdate. They then poll the singleton's getFilePath
 * until the bundle's file exists, or check that it never does. The tests use fresh BundleManager
 * objects for notifyUpdate, getUpdateStatus and snapshot and read results from the singleton, so
 * they rely on both seeing the same updater state.
 */
package com.aliyun.alink.business.acache;

import android.app.Application;
import android.os.Looper;

import com.aliyun.alink.business.acache.ocache.bean.BundleEntry;
import com.aliyun.alink.business.configmanager.SimpleConfigManager;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.page.pageroutor.TargetManager;
import com.aliyun.alink.utils.PackageConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.cdn.CdnServer;
import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.await;
import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route/package config from the stand-in cloud and offline bundles from the stand-in CDN. */
@RunWith(RobolectricTestRunner.class)
public class BundleManagerTest {
    /**
     * Both the address the CDN server listens on and the value given for the {cdn} host in every
     * config.
     */
    private static final String CDN = "http://127.0.0.1:30081";
    /** the md5 of the stand-in CDN's demo-plugin zip */
    private static final String GOOD_MD5 = "395862118c68ca08f32c387ceee68232";
    private CdnServer cdn;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Tests that stop and restart the CDN assign the new server to this field, so tearDown
        // stops the one that is running.
        cdn = new CdnServer(new File("stubs/data/cdn")).start(CDN);
        app = RuntimeEnvironment.getApplication();
        BundleManagerConfig.boneAppkey = "24963916";
        BundleManager.instance(app);
    }

    @After
    public void tearDown() {
        cdn.stop();
        CloudServer.stop();
    }

    @Test
    public void configFromTheCloudFeedsBothRouteTablesAndTheBundleUpdater() throws Exception {
        CloudServer.start();
        // Login comes before the two inits, which then fetch their config from the cloud server.
        login();
        ARouter.init(app, "release", "3.0.0", "24963916");
        PackageConfigHelper.init(app, "24963916", "android", "1.0", "release", "3.0.0", "4.0.0");

        String file = awaitFile(CDN + "/demo-plugin/1.0.0/index.js");
        assertTrue(new File(file).getPath().endsWith("index.js"));
        // The same cloud config feeds the package group (naming demo-plugin), the route for "lamp"
        // and the router package config.
        assertTrue(SimpleConfigManager.getInstance(app).getConfig(PackageConfigHelper.GROUP).contains("demo-plugin"));
        assertEquals("local/lamp", TargetManager.getTarget("lamp").uri);
        assertTrue(PackageConfigHelper.getRouterPackageConfig(app).contains("lamp"));
    }

    @Test
    public void missFetchesItsRouteThenDownloadsAndUnzips() throws Exception {
        CloudServer.start();
        login();
        new BundleManager().notifyUpdate(config("kept-plugin", "v-kept", GOOD_MD5));
        awaitFile(CDN + "/kept-plugin/1.0.0/index.js");
        final AtomicReference<Object> path = new AtomicReference<>();
        // A plugin no config has named: getAsync must first fetch its route, then download and
        // unzip.
        BundleManager.instance(app).getAsync("lookup-plugin", CDN + "/lookup-plugin/1.0.0/index.js", new IResultListener() {
            @Override
            public void onResult(String result) {
                // A null result is stored as the string "null" so the wait ends either way and the
                // path check below fails with that text.
                path.set(result == null ? "null" : result);
            }
        });
        String file = (String) await(path);
        assertTrue(file, file.endsWith("index.js") && new File(file).isFile());
        // The query string is ignored when looking up a file: the URL with ?x=1 resolves to the
        // same path.
        assertEquals(file, BundleManager.instance(app).getFilePath(CDN + "/lookup-plugin/1.0.0/index.js?x=1"));
        // the plugin the last config named stays current
        for (BundleEntry entry : new BundleManager().snapshot()) {
            // Looking up another plugin must not mark kept-plugin's entry as expired.
            assertFalse("kept-plugin".equals(entry.name) && entry.expired);
        }
    }

    @Test
    public void zipWhoseChecksumDoesNotMatchIsNotKeptAndTheUpdaterGoesOn() throws Exception {
        // a download that fails while the CDN is down is tried again ten minutes later
        cdn.stop();
        // With the CDN down the download fails; the wait is for the updater to reach "Ready" with
        // retry-plugin recorded in its snapshot.
        new BundleManager().notifyUpdate(config("retry-plugin", "v-retry", GOOD_MD5));
        waitUntil(() -> "Ready".equals(new BundleManager().getUpdateStatus()) && new BundleManager().snapshot().stream().anyMatch(e -> "retry-plugin".equals(e.name)));
        cdn = new CdnServer(new File("stubs/data/cdn")).start(CDN);
        // Advancing the main looper by ten minutes runs the pending retry against the restarted
        // CDN.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        awaitFile(CDN + "/retry-plugin/1.0.0/index.js");

        // This md5 differs from GOOD_MD5, so the zip fails its check; the config queued right
        // after it shows whether the updater moves on.
        new BundleManager().notifyUpdate(config("bad-plugin", "v-bad", "00000000000000000000000000000000"));
        new BundleManager().notifyUpdate(config("next-plugin", "v-next", GOOD_MD5));

        awaitFile(CDN + "/next-plugin/1.0.0/index.js");
        // The mismatched zip left no file for bad-plugin, and the updater is back to "Ready".
        assertNull(BundleManager.instance(app).getFilePath(CDN + "/bad-plugin/1.0.0/index.js"));
        assertEquals("Ready", new BundleManager().getUpdateStatus());
    }

    @Test
    public void aNewerConfigCancelsTheRetryOfAFailedOne() throws Exception {
        cdn.stop();
        new BundleManager().notifyUpdate(config("old-plugin", "v-old", GOOD_MD5));
        waitUntil(() -> "Ready".equals(new BundleManager().getUpdateStatus()) && new BundleManager().snapshot().stream().anyMatch(e -> "old-plugin".equals(e.name)));
        cdn = new CdnServer(new File("stubs/data/cdn")).start(CDN);
        // A newer config arrives while the retry of old-plugin is still pending.
        new BundleManager().notifyUpdate(config("new-plugin", "v-new", GOOD_MD5));
        awaitFile(CDN + "/new-plugin/1.0.0/index.js");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Polls up to 20 times, 100 ms apart, giving a retry two seconds to produce the old file
        // before asserting that none did.
        for (int i = 0; i < 20 && BundleManager.instance(app).getFilePath(CDN + "/old-plugin/1.0.0/index.js") == null; i++) {
            Thread.sleep(100);
        }
        assertNull(BundleManager.instance(app).getFilePath(CDN + "/old-plugin/1.0.0/index.js"));
    }

    @Test
    public void configWithOnlySDKsIsApplied() throws Exception {
        // No appConf at all, only an SDK entry, whose zip is the demo-plugin zip checked against
        // GOOD_MD5.
        new BundleManager().notifyUpdate("{\"v2\":{\"hosts\":{\"cdn\":\"" + CDN + "\"},\"SDKs\":[{\"id\":\"demo-sdk\",\"ver\":\"1.0.0\",\"runtime\":\"h5\","
                + "\"pkg\":{\"urlPrefix\":\"{cdn}/demo-sdk/1.0.0/\",\"zipUrl\":\"{cdn}/demo-plugin/1.0.0.zip\",\"url\":\"{cdn}/demo-sdk/1.0.0/index.js\",\"md5\":\"" + GOOD_MD5 + "\"}}]}}");
        awaitFile(CDN + "/demo-sdk/1.0.0/index.js");
    }

    @Test
    public void configFetchFailureKeepsNoConfig() throws Exception {
        // the cloud is not running: the fetch fails and nothing is kept
        SimpleConfigManager manager = SimpleConfigManager.getInstance(app);
        final AtomicReference<Object> fetched = new AtomicReference<>();
        // The wrapped router request records its answer, so the test can wait until the failed
        // fetch has run.
        manager.registerConfig("routerFailing", SimpleConfigManager.MODE_BACK_TO_FRONT, new PackageConfigHelperRequest(fetched));
        await(fetched);
        assertTrue(android.text.TextUtils.isEmpty(manager.getConfig("routerFailing")));
    }

    /** the package config request, with a note of when it has answered */
    static class PackageConfigHelperRequest implements SimpleConfigManager.IConfigRequest {
        final AtomicReference<Object> done;
        final SimpleConfigManager.IConfigRequest request;

        PackageConfigHelperRequest(AtomicReference<Object> done) throws Exception {
            this.done = done;
            java.lang.reflect.Constructor<PackageConfigHelper.RouterConfigRequest> c =
                    PackageConfigHelper.RouterConfigRequest.class.getDeclaredConstructor();
            c.setAccessible(true);
            request = c.newInstance();
        }

        @Override
        public String doRequest() {
            String result = request.doRequest();
            // The answer is recorded before it is returned to the manager, so the waiting test may
            // go on before the manager has handled it.
            done.set(result);
            return result;
        }
    }

    /**
     * Builds a v2 config with one h5 plugin at version 1.0.0. For example, config("x", "v1",
     * GOOD_MD5) yields the URL {cdn}/x/1.0.0/index.js, which awaitFile checks with CDN in place of
     * {cdn}. The zip is always the demo-plugin zip, and the md5 is the one given.
     */
    private static String config(String id, String verId, String md5) {
        return "{\"v2\":{\"hosts\":{\"cdn\":\"" + CDN + "\"},\"SDKs\":[],\"appConf\":{\"verId\":\"" + verId + "\",\"plugins\":[{\"id\":\"" + id
                + "\",\"ver\":\"1.0.0\",\"runtime\":\"h5\",\"pkg\":{\"urlPrefix\":\"{cdn}/" + id + "/1.0.0/\",\"zipUrl\":\"{cdn}/demo-plugin/1.0.0.zip\","
                + "\"url\":\"{cdn}/" + id + "/1.0.0/index.js\",\"md5\":\"" + md5 + "\"}}]}}}";
    }

    private String awaitFile(String url) throws Exception {
        // Polls until the singleton knows a file for the URL, then reads the path once more to
        // return it.
        waitUntil(() -> BundleManager.instance(app).getFilePath(url) != null);
        return BundleManager.instance(app).getFilePath(url);
    }
}
