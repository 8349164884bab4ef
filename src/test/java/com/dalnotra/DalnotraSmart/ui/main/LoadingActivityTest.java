/*
 * Drives the app's launch path under Robolectric: each test starts the launcher activity, lets its
 * splash delay run out on the paused main looper, and reads which activity it asked to start next.
 * CloudServer is started before and stopped after every test. The OpenAccount session is closed
 * first so each launch begins signed out. The stored KEY_IS_FIRST flag decides between the guide
 * and the main screen, and tests that set it to false skip the guide and check the login outcome,
 * success or failure.
 */
package com.dalnotra.DalnotraSmart.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.blankj.utilcode.util.SPUtils;
import com.dalnotra.DalnotraSmart.constants.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.nextStarted;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the manifest's launcher activity, the first-run guide and the login. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        // Closed after the server is up so that no test begins with a sign-in left over from an
        // earlier one.
        OpenAccountSDK.session().close();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    /** Starts the launcher activity the manifest names and lets its 2.5 s splash pass. */
    private static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the package manager rather than named, so the test also
        // checks which class the manifest marks as launcher; if none is declared, launch is null
        // and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass turns the component's class name into an Activity class; setup() runs create,
        // start and resume with the launch intent, as the system would deliver it.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Robolectric's paused main looper runs delayed messages only when told to, so idling 2500
        // ms lets a delayed start of up to that length fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return activity;
    }

    @Test
    public void firstStartGoesThroughGuideAndALaterStartDoesNot() throws Exception {
        // On a first start KEY_IS_FIRST has no stored value, so the launcher goes to the guide.
        Intent guide = nextStarted(startLauncher());
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(guideActivity).getComponent().getClassName());
        // The read uses a default of true, so this fails both when the guide writes true and when
        // it writes nothing.
        assertFalse(SPUtils.getInstance().getBoolean(AppConstant.KEY_IS_FIRST, true));

        // The session is closed again so the second launch has to log in afresh; it must still
        // reach MainActivity, now without the guide.
        OpenAccountSDK.session().close();
        assertEquals(MainActivity.class.getName(), nextStarted(startLauncher()).getComponent().getClassName());
    }

    @Test
    public void turningThePhoneDuringTheSplashOpensTheGuideOnce() throws Exception {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        // Recreating at 1000 ms, inside the 2500 ms splash, mimics turning the phone while the
        // first instance's delayed start is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(GuideActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        // Once the guide intent is taken, no further start may be queued, so only one of the two
        // instances' delayed starts reached the guide.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void loginOpensMainActivityWithToast() throws Exception {
        // Marking the first run as done makes the launcher skip the guide and log in directly.
        SPUtils.getInstance().put(AppConstant.KEY_IS_FIRST, false);
        Activity loading = startLauncher();
        assertEquals(MainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Finishing may come after the start is queued, so it is polled for instead of asserted at
        // once.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.isFinishing();
            }
        });
    }

    @Test
    public void loginFailureShowsItsMessageAndStays() throws Exception {
        SPUtils.getInstance().put(AppConstant.KEY_IS_FIRST, false);
        // The user id property is saved and restored in finally, because system properties outlive
        // this test and would affect later logins.
        String userId = System.getProperty(OpenAccountSDK.USER_ID_PROPERTY);
        // An id the sign-in side does not know makes the login fail.
        System.setProperty(OpenAccountSDK.USER_ID_PROPERTY, "no-such-user");
        try {
            final Activity loading = startLauncher();
            // The failure is reported asynchronously, so the test waits for any toast before
            // checking its text.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals("unknown account", ShadowToast.getTextOfLatestToast());
            // On failure the screen neither starts another activity nor finishes, so the user
            // stays on the loading screen.
            assertNull(shadowOf(loading).getNextStartedActivity());
            assertFalse(loading.isFinishing());
        } finally {
            System.setProperty(OpenAccountSDK.USER_ID_PROPERTY, userId);
        }
    }
}
