/*
 * Calls TaobaoIntentService.onMessage directly with hand-built push intents and checks what
 * follows: the notifications posted, the daily log file written, where a notification tap leads,
 * and that a message about a user coming back makes an open JianjieActivity start DialogActivity.
 * Each test gets a freshly created service and a running CloudServer that tearDown stops. Only the
 * dialog test logs in and saves a scene, because that path reads the account's scene and the
 * lock's state from the cloud.
 */
package com.dalnotra.DalnotraSmart;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalnotra.DalnotraSmart.ui.DialogActivity;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;
import com.dalnotra.DalnotraSmart.ui.user.JianjieActivity;
import com.dalnotra.DalnotraSmart.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.dalnotra.DalnotraSmart.AppTestSupport.nextStarted;
import static com.dalnotra.DalnotraSmart.AppTestSupport.saveScene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pushed message: its notification opens the news tab; "a user came back" makes an open
 * screen check the scene and the lock and offer the at-home dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TaobaoIntentServiceTest {
    /**
     * Created anew before each test through Robolectric's service controller, so onCreate has
     * already run when onMessage is called.
     */
    private TaobaoIntentService service;

    @Before
    public void setUp() throws Exception {
        // Started in every test and stopped in tearDown, so no server outlives a test.
        CloudServer.start();
        service = Robolectric.buildService(TaobaoIntentService.class).create().get();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    /**
     * Builds a push with id m1 and a JSON body whose text is the given string and whose exts.uuid
     * names the lock LK0001, then passes it to onMessage with the service as its own context. The
     * text is spliced in unescaped, so it must contain no quote or backslash.
     */
    private void push(String text) {
        Intent intent = new Intent();
        intent.putExtra("id", "m1");
        intent.putExtra("body", "{\"title\":\"门锁\",\"ticker\":\"门锁\",\"text\":\"" + text + "\",\"exts\":{\"uuid\":\"LK0001\"}}");
        service.onMessage(service, intent);
    }

    @Test
    public void notificationTapOpensTheNewsTab() {
        push("门已打开");
        push("门已上锁");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // the first of two notifications still opens the news tab when tapped
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Both pushes share the id m1; reading index 0 and finding the first text relies on the
        // manager keeping both notifications in the order they were posted.
        assertEquals("门已打开", shadowOf(notification).getContentText().toString());
        // The log file is filesDir, then the app name, then log/, then today's date as yyyyMMdd
        // followed by Log.txt; a non-empty file shows the message was logged.
        File log = new File(service.getFilesDir(), service.getString(R.string.app_name) + "/log/"
                + DateUtil.getStringDate("yyyyMMdd") + "Log.txt");
        assertTrue(log.length() > 0);

        // The first content intent must still be live after the second push, and its saved intent
        // is then used to build MainActivity as a tap would.
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The fragment tagged news being shown rather than hidden is what proves that the tap
        // chose the news tab.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("news").isHidden());
    }

    @Test
    public void messageWithoutTextIsStillNotified() {
        Intent intent = new Intent();
        intent.putExtra("id", "m2");
        // The body has only a title and a ticker, with no text and no exts, and it must still post
        // a notification titled from the body's title.
        intent.putExtra("body", "{\"title\":\"门锁\",\"ticker\":\"门锁\"}");
        service.onMessage(service, intent);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("门锁", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void userCameBackWhileAwayWithTheDoorUnlockedOpensTheDialog() throws Exception {
        // Order matters: log in, save the away scene and set LK0001's LockState to 2 in the cloud,
        // all before the screen opens and the push arrives.
        login();
        saveScene("LeaveHomeScene");
        CloudServer.setStatus("LK0001", "LockState", "2");

        // JianjieActivity serves only as the screen in front; the test waits for the next activity
        // it starts.
        JianjieActivity screen = Robolectric.buildActivity(JianjieActivity.class).setup().get();
        push("用户张三回来了");
        assertEquals(DialogActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
