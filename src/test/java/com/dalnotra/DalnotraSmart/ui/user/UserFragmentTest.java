/*
 * Covers the user tab's profile display, nickname edit and logout. Each test logs in against
 * CloudServer, opens MainActivity and selects the user tab. The nickname test passes the edit
 * screen's result back to MainActivity by hand and also checks the server's stored account. The
 * logout test logs in again while holding the CloudServer class lock around activity creation, so
 * the new login's registration stays pending while the home tab asks for its devices.
 */
package com.dalnotra.DalnotraSmart.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.IotTokenManager;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.ui.home.EditNameActivity;
import com.dalnotra.DalnotraSmart.ui.home.HomeFragment;
import com.dalnotra.DalnotraSmart.ui.main.LoadingActivity;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.click;
import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.dalnotra.DalnotraSmart.AppTestSupport.nextStarted;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user tab: profile, nickname edit and logout, against the stand-in cloud's sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.im_menu_user));
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    /**
     * Reads a TextView of the main activity by id; the cast fails if the id names another kind of
     * view.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMobileNicknameAndVersion() {
        // The mobile number and nickname are those of the logged-in account.
        assertEquals("13800000001", text(R.id.tv_mobile));
        assertEquals("Home Owner", text(R.id.tv_nickname));
        assertEquals("V1.0", text(R.id.tv_version));
    }

    @Test
    public void editedNicknameShowsOnTheTab() throws Exception {
        click(main.findViewById(R.id.ll_nickname));
        // The nickname row starts EditNameActivity for a result; its request intent is used below
        // both to build that activity and to deliver the result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditNameActivity.class.getName(), request.intent.getComponent().getClassName());

        final EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class, request.intent).setup().get();
        EditText name = edit.findViewById(R.id.et_name);
        // The edit field opens prefilled with the current nickname.
        assertEquals("Home Owner", name.getText().toString());
        name.setText("Grandma");
        click(edit.findViewById(R.id.ll_right));
        // ll_right saves the name and the activity finishes only after that, so finishing is
        // polled for before the result is read.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not carry the result across activities itself; receiveResult delivers
        // it to MainActivity, after which the tab must show the new name.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Grandma", text(R.id.tv_nickname));
        // the sign-in server's account has it too, so the family group lists it
        assertEquals("Grandma", CloudServer.account("10001").getString("displayName"));
    }

    @Test
    public void logoutReturnsToLoadingWhichLogsInAgain() throws Exception {
        click(main.findViewById(R.id.tv_logout));
        Intent loading = nextStarted(main);
        // The latest toast must be the logout-success text.
        assertEquals("注销登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // LoadingActivity is told by the "data" extra that it was opened by a logout.
        assertEquals("logout", loading.getStringExtra("data"));
        // the logout's token release reaches the cloud, and the app drops the token it released
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The token is released asynchronously, so the test polls until the app's stored
                // token is null.
                return IotTokenManager.getIotToken() == null;
            }
        });

        // the new session's home tab, asking while the new login's token registration waits for the
        // cloud (held by its lock), lists the account's gateway
        final LoadingActivity again;
        // Synchronizing on CloudServer.class while LoadingActivity starts keeps server work that
        // takes the same lock waiting, so the login's token registration cannot finish yet.
        synchronized (CloudServer.class) {
            again = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        }
        // Waits outside the lock for up to 500 × 20 ms = 10 s while the sign-in completes; if it
        // never does, the loop simply ends and the checks below decide.
        for (int i = 0; i < 500 && !AlinkLoginBusiness.getInstance().isLogin(); i++) {
            Thread.sleep(20);
        }
        final HomeFragment home;
        // Back under the lock, the next intent is taken and MainActivity is built, so the home
        // tab's first device request goes out while the registration is still held.
        synchronized (CloudServer.class) {
            Intent next = nextStarted(again);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            home = (HomeFragment) Robolectric.buildActivity(MainActivity.class, next).setup().get()
                    .getSupportFragmentManager().findFragmentByTag("home");
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The account has exactly one gateway, and the tab must list it despite the
                // pending registration.
                return home.getmListDeviceTotal().size() == 1;
            }
        });
    }
}
