/*
 * Exercises the scene tab's home/away switch against CloudServer. setUp logs in, opens
 * MainActivity, waits until the home tab has its one device with a loaded lock list, then opens
 * the scene tab and waits for the at-home status, so every test starts from a known mode. A
 * switch's effect is read from the status TextView. A failed switch is shown by a toast while the
 * status keeps its text.
 */
package com.dalnotra.DalnotraSmart.ui.scene;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.ui.home.HomeFragment;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.click;
import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scene tab: the home/away mode and its switch, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {
    private MainActivity main;
    /**
     * The scene fragment's status view, captured in setUp and polled by waitForStatus.
     */
    private TextView status;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home tab has the gateways' sub-devices, whose sensors the switch sets
        final HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The lock list is awaited as well as the device, because a switch made before the
                // sub-devices load would have nothing to set.
                return home.getmListDeviceTotal().size() == 1 && home.getmListDeviceTotal().get(0).getLockList() != null;
            }
        });
        click(main.findViewById(R.id.im_menu_scene));
        Fragment scene = main.getSupportFragmentManager().findFragmentByTag("scene");
        assertTrue(scene.isVisible());
        status = scene.getView().findViewById(R.id.tv_status);
        waitForStatus("当前状态：在家");
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    /**
     * Polls until the status reads exactly text; contentEquals compares it with the view's
     * CharSequence directly.
     */
    private void waitForStatus(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.contentEquals(status.getText());
            }
        });
    }

    @Test
    public void switchLeavesHomeAndTheTabReadsItBack() throws Exception {
        click(main.findViewById(R.id.bt_switch));
        waitForStatus("当前状态：不在家");
        // the tab reads the mode again from the cloud when shown
        click(main.findViewById(R.id.im_menu_home));
        // Blanking the status before going back makes the next wait pass only if the tab writes
        // the mode again when shown, not because the old text is still there.
        status.setText("");
        click(main.findViewById(R.id.im_menu_scene));
        waitForStatus("当前状态：不在家");
    }

    @Test
    public void failedSwitchKeepsTheModeAndSaysSo() throws Exception {
        // With the server stopped before the click, the switch request fails.
        CloudServer.stop();
        click(main.findViewById(R.id.bt_switch));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "切换场景失败，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Checked only after the failure toast, when the switch has finished, so a changed status
        // would be caught.
        assertEquals("当前状态：在家", status.getText().toString());
    }
}
