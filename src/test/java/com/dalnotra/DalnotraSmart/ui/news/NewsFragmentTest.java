/*
 * Checks the news tab's paging against CloudServer, with the first account's message list grown to
 * 15 entries. The first page shows ten rows plus a load-more row, and bringing that row into view
 * loads the other five. setUp edits the default cloud data before the server starts and before the
 * login, so the MainActivity opened afterwards reads the larger list.
 */
package com.dalnotra.DalnotraSmart.ui.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.cloudData;
import static com.dalnotra.DalnotraSmart.AppTestSupport.layout;
import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.dalnotra.DalnotraSmart.AppTestSupport.startCloud;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The news tab: message history shown ten at a time, opened as the push notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Before
    public void setUp() throws Exception {
        // the default data with 15 messages for the account
        JSONObject data = cloudData();
        JSONArray messages = data.getJSONArray("accounts").getJSONObject(0).getJSONArray("messages");
        // Tops the list up to 15 whatever the default holds; if it already has 15 or more, nothing
        // is added. Each added message is 60000 ms (one minute) later than the one before it.
        for (int i = messages.size(); i < 15; i++) {
            JSONObject message = new JSONObject();
            message.put("nickName", "Front door");
            message.put("msg", "Door opened " + i);
            message.put("type", "1");
            message.put("time", String.valueOf(1766050000000L + i * 60000L));
            messages.add(message);
        }
        // The server is started with the edited data before the login runs against it.
        startCloud(data);
        login();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void typeTwoOpensOnNewsTenRowsThenLoadMore() throws Exception {
        // A "type" extra of "2" makes MainActivity open on the news tab, so the home fragment is
        // never added and its tag lookup is null.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", "2")).setup().get();
        assertTrue(main.findViewById(R.id.im_menu_news).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("news").isVisible());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("home"));

        final RecyclerView list = main.findViewById(R.id.rv_news);
        // 10 rows and the load-more row
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 11 is a page of 10 messages plus the load-more row.
                return list.getAdapter().getItemCount() == 11;
            }
        });
        // scrolling to the end brings the load-more row into view, which shows the other five
        list.scrollToPosition(10);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laying the list out on each poll lets the RecyclerView bind the scrolled-to row,
                // which fetches the next page; 16 is all 15 messages plus the load-more row.
                layout(list);
                return list.getAdapter().getItemCount() == 16;
            }
        });
    }
}
