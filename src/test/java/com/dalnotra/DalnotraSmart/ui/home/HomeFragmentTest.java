/*
 * Robolectric tests of the home tab's gateway RecyclerView. setUp starts CloudServer with its
 * default data, logs in, builds MainActivity and waits until the first row shows the device count,
 * so each test begins with the list loaded; tearDown stops the server. waitForRow lays the list
 * out before every check, because child rows exist only after a layout pass. The tests cover row
 * contents, a refresh after a direct server update, search by name, and the one-gateway limit
 * while a search hides the existing gateway.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.alink.business.mtop.MTopResponseData;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.layout;
import static com.dalnotra.DalnotraSmart.AppTestSupport.click;
import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.dalnotra.DalnotraSmart.AppTestSupport.request;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's gateway list against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.rv_list_device);
        // The row's tv_device text carries a sub-device count of 2 once the gateway's sub-devices
        // have loaded.
        waitForRow("设备数量：2");
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    /** Waits until the list's first row shows the text in tv_device or tv_name. */
    private void waitForRow(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Without a layout pass the RecyclerView has no child rows, so getChildCount would
                // stay 0 however much data has arrived.
                layout(list);
                // Matching either field lets the same wait serve both the count text and a gateway
                // name.
                return list.getChildCount() > 0 && (text.equals(rowText(0, R.id.tv_device)) || text.equals(rowText(0, R.id.tv_name)));
            }
        });
    }

    private String rowText(int row, int id) {
        // The row must already be laid out, or getChildAt returns null and the cast call fails.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachGatewayWithStateBadgeAndCount() throws Exception {
        // One child row means exactly one gateway is listed.
        assertEquals(1, list.getChildCount());
        assertEquals("Living room gateway", rowText(0, R.id.tv_name));
        assertEquals("状态：在线", rowText(0, R.id.tv_status));
        // the badge comes with the gateway's detail, a reply of its own
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                return list.getChildAt(0).findViewById(R.id.tv_manager).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void pullToRefreshShowsTheCloudsChanges() throws Exception {
        // The rename is sent straight to the server through request, not through the screens, so
        // only the refresh can bring it into the list.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", "GW0001");
        params.put("model", "BEIJINGJUNGONG_SECURITY_GATEWAY_JUNGONG_AW1");
        params.put("nickName", "Hall gateway");
        // The reply must be an MTopResponseData for the update to count as sent.
        assertTrue(request("mtop.openalink.app.core.device.update.info", params) instanceof MTopResponseData);
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home")).onRefresh();
        waitForRow("Hall gateway");
    }

    @Test
    public void searchFiltersByNameAndAnEmptySearchRestores() {
        // The search field is opened with click on iv_x before typing.
        click(main.findViewById(R.id.iv_x));
        EditText search = main.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setText("Office");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        layout(list);
        // "Office" matches no listed gateway, so the list empties.
        assertEquals(0, list.getChildCount());

        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching with empty text shows every gateway again and hides the search field.
        layout(list);
        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void addingASecondGatewayIsRefusedWhileTheSearchHidesTheFirst() {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi before tapping add, so the refusal below
        // happens with a network present.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(main.findViewById(R.id.iv_x));
        EditText search = main.findViewById(R.id.et_search);
        search.setText("Office");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        click(main.findViewById(R.id.ll_right));
        // The limit counts the gateway the search has hidden, and no activity is started.
        assertEquals("网关限制1个", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
