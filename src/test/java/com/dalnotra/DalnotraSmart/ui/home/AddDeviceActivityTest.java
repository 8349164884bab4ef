/*
 * Takes AddDeviceActivity through its three steps with a GatewayWifiModule on the local machine
 * and CloudServer. setUp puts the phone on HomeNet, logs in and makes the module listen for the
 * configuration broadcast, with HomeNet and homepass as its router settings. tearDown stops device
 * config, discovery, the module and the server, in that order. One test follows a successful join
 * through naming to the gateway's row on the home tab. The other stops the cloud first, so the
 * module gets its settings but the join fails.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import static com.aliyun.alink.business.devicecenter.DcTestSupport.connectPhone;
import static com.aliyun.alink.business.devicecenter.DcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;
import com.dalnotra.DalnotraSmart.AppTestSupport;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.cloud.CloudServer;
import standin.device.GatewayWifiModule;

/** Adding a gateway from the home tab: Wi-Fi settings to the stand-in gateway, its join to the stand-in cloud, its naming. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    /**
     * The model given to the module.
     */
    private static final String MODEL = "BEIJINGJUNGONG_SECURITY_GATEWAY_JUNGONG_AW1";
    private GatewayWifiModule device;
    private ActivityController<AddDeviceActivity> controller;

    @Before
    public void setUp() throws Exception {
        connectPhone("HomeNet");
        CloudServer.start();
        AppTestSupport.login();
        device = new GatewayWifiModule(MODEL, "AA:BB:CC:00:33:01", "SN-AW1-77");
        // These match the phone's network and the password both tests type in.
        device.routerSsid = "HomeNet";
        device.routerPassword = "homepass";
        device.listenBroadcast();
    }

    @After
    public void tearDown() {
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        LocalDeviceBusiness.getInstance().stopDiscovery();
        device.close();
        CloudServer.stop();
    }

    /**
     * Opens a new activity and checks it starts on step one. It then types the Wi-Fi password,
     * taps next and checks that step two is shown, keeping the controller in a field.
     */
    private AddDeviceActivity enterPasswordAndGoOn(String password) {
        controller = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        AddDeviceActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_step1).getVisibility());
        ((EditText) activity.findViewById(R.id.et_pswd)).setText(password);
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_step2).getVisibility());
        return activity;
    }

    @Test
    public void gatewayGetsWifiJoinsCloudAndIsNamedInTheAccount() throws Exception {
        final AddDeviceActivity activity = enterPasswordAndGoOn("homepass");

        // Step three must appear within 40 s, and the SSID the module received must be the phone's
        // network.
        assertTrue(waitFor(() -> activity.findViewById(R.id.ll_step3).getVisibility() == View.VISIBLE, 40000));
        assertEquals("HomeNet", device.receivedSsid);
        // Finishing with RESULT_OK is the end of the naming step.
        assertTrue(waitFor(activity::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // In the cloud record the nickname starts with the gateway prefix, and user id 10001 is
        // among the device's users.
        assertTrue(CloudServer.device("GWSNAW177").getString("nickName").startsWith("网关-"));
        assertTrue(CloudServer.device("GWSNAW177").getJSONObject("users").containsKey("10001"));

        // its row on the home tab follows its state
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getmListDeviceTotal gives the live list, so waitFor sees it grow to two rows: the
        // default gateway and the new one.
        final List<DeviceData> list = ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home")).getmListDeviceTotal();
        assertTrue(waitFor(() -> list.size() == 2, 10000));
        // The order of the two rows is not fixed, so the new gateway is picked by its uuid.
        final DeviceData gateway = "GWSNAW177".equals(list.get(0).getUuid()) ? list.get(0) : list.get(1);
        // Changing onlineState in the cloud must reach the very DeviceData object held in the
        // list.
        CloudServer.setStatus("GWSNAW177", "onlineState", "off");
        assertTrue(waitFor(() -> "off".equals(gateway.getOnlineState().getValue()), 10000));
    }

    @Test
    public void cloudUnreachableAfterProvisioningShowsJoinFailureAndGoesBackToStepOne() throws Exception {
        // The server is stopped before the activity starts, so Wi-Fi provisioning still goes ahead
        // but the join cannot reach the cloud.
        CloudServer.stop();
        final AddDeviceActivity activity = enterPasswordAndGoOn("homepass");

        assertTrue(waitFor(() -> "入网失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 40000));
        // acked shows that the module got and acknowledged the settings, so the failure lies in
        // the cloud join alone, after which the screen returns to step one.
        assertTrue(device.acked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_step1).getVisibility());
    }
}
