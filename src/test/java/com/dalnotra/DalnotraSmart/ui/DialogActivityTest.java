/*
 * Checks that confirming DialogActivity switches the account's saved scene from away to at home in
 * CloudServer. setUp logs in and opens MainActivity, whose home tab caches the device list in
 * shared preferences under KEY_LIST_DEVICE. It waits until exactly one device with a lock list is
 * cached, then saves LeaveHomeScene. The test taps confirm, waits for the activity to finish, then
 * reads the scene back from the cloud.
 */
package com.dalnotra.DalnotraSmart.ui;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.SceneState;
import com.dalnotra.DalnotraSmart.constants.AppConstant;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;
import com.dalnotra.DalnotraSmart.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.click;
import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.dalnotra.DalnotraSmart.AppTestSupport.request;
import static com.dalnotra.DalnotraSmart.AppTestSupport.saveScene;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "switch to at home" dialog against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        login();
        // the home tab fills the device cache the dialog reads
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While the home tab is loading, the cache can be missing or can hold a device
                // without its lock list, so all three checks must pass before going on.
                List<?> cached = (List<?>) SPUtil.getObjectFromShare(RuntimeEnvironment.getApplication(), AppConstant.KEY_LIST_DEVICE);
                return cached != null && cached.size() == 1 && ((DeviceData) cached.get(0)).getLockList() != null;
            }
        });
        // Saved after the cache is filled, so the dialog opens on the away scene.
        saveScene("LeaveHomeScene");
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void confirmSwitchesToAtHome() throws Exception {
        final DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
        click(dialog.findViewById(R.id.tv_confirm));
        // Finishing is the sign that the save reply came back; the toast and the result code are
        // checked only after it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        HashMap<String, Object> get = new HashMap<>();
        get.put("dataKey", "SceneModel");
        // Reads SceneModel back through the same request path and parses its data as SceneState,
        // so the check is on what the cloud stored and not on what the screen showed.
        assertEquals("AtHomeScene", JSON.parseObject(JSON.toJSONString(((MTopResponseData) request("mtop.openalink.uc.privatedata.get", get)).data), SceneState.class).getDataString());
    }
}
