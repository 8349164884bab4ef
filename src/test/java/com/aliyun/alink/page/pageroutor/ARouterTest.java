/*
 * Exercises the three ways ARouter resolves a URL. A plugin route table in BoneV2Router hands the
 * page URL to a handler registered with Router. Local rules given to ARouterUtil start an activity
 * by intent. For a URL that neither knows, a lookup goes to CloudServer and reports each step to
 * an IRouterListener. setUp registers a page for the navigation action and the alink scheme so the
 * started intents resolve. Lookup tests call login first so the requests carry a token. tearDown
 * drops the fetched "scene" route, so a later lookup of it reaches the cloud again.
 */
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.aliyun.alink.page.pageroutor.listener.IRouterListener;
import com.aliyun.iot.aep.component.router.Router;
import com.dalnotra.DalnotraSmart.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Navigation: the plugin route table, the local rules and the per-URL lookup at the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class ARouterTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.init(activity.getApplication(), "release", "3.0.0", "24963916");
        // a page of the app that takes the router's alink:// navigation intents
        ComponentName page = new ComponentName(activity, "test.AlinkPageActivity");
        // Robolectric's package manager resolves intents only to activities added this way, so
        // without this page and its filter the local-rule intents would have no target.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter("com.aliyun.alink.action.navigation");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alink");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(page, filter);
    }

    @After
    public void tearDown() {
        CloudServer.stop();
        // the route a lookup fetched stays bound; the next lookup of it must go to the cloud again
        TargetManager.getTargetMap().remove("scene");
    }

    @Test
    public void pluginRouteOpensThePluginPageThroughTheRegisteredHandler() {
        final List<String> opened = new ArrayList<>();
        // The handler only records the URL it receives, so the assertions can read the code and
        // url query parameters that the plugin route built.
        Router.getInstance().registerModuleUrlHandler(Collections.singletonList("https://app.example/page/react"),
                new Router.IUrlHandler() {
                    @Override
                    public void onUrlHandle(Context context, String url, Bundle bundle, boolean forResult, int reqCode) {
                        opened.add(url);
                    }
                });
        BoneV2Router.getInstance().updateRouterTable("{\"hosts\":{\"cdn\":\"http://127.0.0.1:30081\"},"
                + "\"appConf\":{\"plugins\":[{\"id\":\"p1\",\"runtime\":\"bone-alink-rn\",\"pkg\":{\"url\":\"{cdn}/p1/index.js\"}}]},"
                + "\"routers\":{\"plug\":{\"id\":\"p1\"}}}");

        // The route is found in the local table, so navigate returns true at once, with no cloud
        // call.
        assertTrue(ARouter.navigate(activity, "alink://p.aliplus.com/plug?a=1"));
        assertEquals(1, opened.size());
        android.net.Uri uri = android.net.Uri.parse(opened.get(0));
        assertEquals("p1", uri.getQueryParameter("code"));
        assertEquals("http://127.0.0.1:30081/p1/index.js?a=1", uri.getQueryParameter("url"));
    }

    @Test
    public void localRuleStartsTheTargetPage() {
        ARouterUtil.updateTargetMap("{\"prefix\":{},\"items\":{\"fan\":{\"uri\":\"local/fan\",\"type\":\"ALINK\",\"pt\":-1}}}");

        assertTrue(ARouter.navigate(activity, "alink://p.aliplus.com/fan?uuid=U1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.aliyun.alink.action.navigation", started.getAction());
        assertEquals("alink://local/fan?uuid=U1", started.getDataString());
        assertEquals("U1", started.getStringExtra("uuid"));

        Bundle extras = new Bundle();
        extras.putString("from", "home");
        // ARouterUtil.navigate also takes a Bundle, whose entries are added to the started intent
        // next to the values taken from the URL's query.
        assertTrue(ARouterUtil.navigate(activity, "alink://p.aliplus.com/fan?uuid=U1", extras));
        assertEquals("home", shadowOf(activity).getNextStartedActivity().getStringExtra("from"));
    }

    @Test
    public void subRoutersOpenVideosAndOtherAppsAndTheTimingInterceptorRewrites() throws Exception {
        // A second page accepts ACTION_VIEW for http video/mp4 and for the other app's scheme, so
        // both sub-routers' intents can resolve.
        ComponentName player = new ComponentName(activity, "test.PlayerActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
        video.addCategory(Intent.CATEGORY_DEFAULT);
        video.addDataScheme("http");
        video.addDataType("video/mp4");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, video);
        IntentFilter shop = new IntentFilter(Intent.ACTION_VIEW);
        shop.addCategory(Intent.CATEGORY_DEFAULT);
        shop.addDataScheme("taobao");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, shop);

        // play_video takes the address from the url query and opens it with type video/mp4, which
        // is why the player's filter declares that MIME type.
        assertTrue(ARouter.navigate(activity, "alink://p.aliplus.com/play_video?url=http://127.0.0.1/a.mp4"));
        assertEquals("video/mp4", shadowOf(activity).getNextStartedActivity().getType());
        // A URL with a scheme other than alink goes out as a view intent with its data left
        // unchanged.
        assertTrue(ARouter.navigate(activity, "taobao://item.example/1"));
        assertEquals("taobao://item.example/1", shadowOf(activity).getNextStartedActivity().getDataString());

        Bundle extras = new Bundle();
        extras.putString("extraParams", "{\"uuid\":\"U1\"}");
        assertTrue(ARouter.putExtras(extras).navigate(activity, "alink://p.aliplus.com/appoint_time"));
        Intent timing = shadowOf(activity).getNextStartedActivity();
        assertEquals("alink://local/timing.html", timing.getDataString());
        assertEquals("KEY_MODE_TIMING", timing.getStringExtra("KEY_MODE"));
    }

    @Test
    public void unknownUrlIsLookedUpAtTheCloudAndOpenedFromItsRoute() throws Exception {
        login();
        RecordingListener listener = new RecordingListener();

        // navigateForCallBack returns false when the route has to be fetched. The outcome arrives
        // later on the listener, so the test waits for endSkip before checking the events.
        assertFalse(ARouter.navigateForCallBack(activity, "alink://p.aliplus.com/scene", listener));
        AppTestSupport.waitUntil(() -> listener.events.contains("endSkip"));
        assertEquals("[loadingConfig, loadConfigSuccess, beginSkip, endSkip]", listener.events.toString());
        assertEquals("alink://local/scene", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void urlTheCloudHasNoRouteForFails() throws Exception {
        login();
        RecordingListener listener = new RecordingListener();

        assertFalse(ARouter.navigateForCallBack(activity, "alink://p.aliplus.com/nothing", listener));
        AppTestSupport.waitUntil(() -> listener.events.contains("loadConfigFail"));
        // A cloud reply that holds no route still counts as loadConfigSuccess for the request,
        // then ends in loadConfigFail, and no activity is started.
        assertEquals("[loadingConfig, loadConfigSuccess, loadConfigFail]", listener.events.toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // a lookup that gets no reply hands on the failure's code and description
        CloudServer.stop();
        RecordingListener offline = new RecordingListener();
        assertFalse(ARouter.navigateForCallBack(activity, "alink://p.aliplus.com/nothing", offline));
        AppTestSupport.waitUntil(() -> offline.events.contains("loadConfigFail"));
        // With the server stopped there is no reply, and the failure code passed on is the
        // response's string form, holding code 103 and its description, rather than a bare number.
        assertEquals("MTopResponseData{code=103, description=网络连接已经断开}", offline.failCode);
    }

    @Test
    public void lookupWithoutARouteFallsBackAndFails() throws Exception {
        login();
        RecordingListener listener = new RecordingListener();

        // lookup-plugin gives the same event order as an unknown URL: the request succeeds, then
        // the route cannot be used and loadConfigFail ends the lookup.
        assertFalse(ARouter.navigateForCallBack(activity, "alink://p.aliplus.com/lookup-plugin", listener));
        AppTestSupport.waitUntil(() -> listener.events.contains("loadConfigFail"));
        assertEquals("[loadingConfig, loadConfigSuccess, loadConfigFail]", listener.events.toString());
    }

    @Test
    public void twoLookupsAtOnceEachReportToTheirOwnListener() throws Exception {
        login();
        RecordingListener scene = new RecordingListener();
        RecordingListener nothing = new RecordingListener();

        // Both lookups are in flight at once, and each listener must see only its own events, so
        // per-call state cannot be shared between them.
        assertFalse(ARouter.navigateForCallBack(activity, "alink://p.aliplus.com/scene", scene));
        assertFalse(ARouter.navigateForCallBack(activity, "alink://p.aliplus.com/nothing", nothing));
        AppTestSupport.waitUntil(() -> scene.events.contains("endSkip") && nothing.events.contains("loadConfigFail"));
        assertEquals("[loadingConfig, loadConfigSuccess, beginSkip, endSkip]", scene.events.toString());
        assertEquals("[loadingConfig, loadConfigSuccess, loadConfigFail]", nothing.events.toString());
        assertEquals("alink://local/scene", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSecondLookupLeavesNoLoadingDialogOpen() throws Exception {
        login();

        // Without a listener, navigate uses the default one, which opens a loading dialog. The
        // second call opens another dialog, and once the second has closed the first must be
        // closed too.
        assertFalse(ARouter.navigate(activity, "alink://p.aliplus.com/nothing"));
        android.app.Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertFalse(ARouter.navigate(activity, "alink://p.aliplus.com/nothing"));
        android.app.Dialog second = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppTestSupport.waitUntil(() -> !second.isShowing());
        assertFalse(first.isShowing());
    }

    @Test
    public void defaultListenerShowsTheLoadingDialogWhileTheLookupRuns() throws Exception {
        login();

        assertFalse(ARouter.navigate(activity, "alink://p.aliplus.com/nothing"));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's label must show the aloadview_loading string resource while the lookup
        // runs.
        android.widget.TextView label = dialog.findViewById(com.aliyun.alink.open.R.id.textview_aload_label);
        assertEquals(activity.getString(com.aliyun.alink.open.R.string.aloadview_loading), label.getText().toString());
        AppTestSupport.waitUntil(() -> !dialog.isShowing());
    }

    /**
     * events is synchronized and failCode is volatile because the lookup's callbacks write them
     * while the test thread polls them.
     */
    static class RecordingListener implements IRouterListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        volatile String failCode;

        @Override
        public void loadingConfig(Context context) {
            events.add("loadingConfig");
        }

        @Override
        public void loadConfigSuccess(Context context) {
            events.add("loadConfigSuccess");
        }

        @Override
        public void loadConfigFail(String url, Context context, String code, String fromDetail) {
            failCode = code;
            events.add("loadConfigFail");
        }

        @Override
        public void beginSkip() {
            events.add("beginSkip");
        }

        @Override
        public void endSkip() {
            events.add("endSkip");
        }
    }

    /** signs in at the stand-in cloud and waits for the IoT token the requests carry */
    public static void login() throws Exception {
        // The server has to be up before AppTestSupport.login signs in against it.
        CloudServer.start();
        AppTestSupport.login();
    }
}
