/*
 * Tests broadcast-mode Wi-Fi provisioning against a simulated gateway module that listens for the
 * broadcast. The callback records success maps and errors into lists that the test polls. tearDown
 * stops config and discovery and closes the device, so nothing keeps sending into the next test.
 * The first test expects the device to get the router's credentials, report it waits for
 * activation, and be acked, and expects a new device to hear nothing after the stop. The second
 * test drives AddDeviceBiz with a wrong password and expects the steps in order and then a timeout
 * failure.
 */
package com.aliyun.alink.business.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.device.GatewayWifiModule;

@RunWith(RobolectricTestRunner.class)
public class BroadcastProvisionTest {
    private GatewayWifiModule device;
    /**
     * These lists are filled by callbacks while the test polls and reads them, so a copy-on-write
     * list is used.
     */
    private final List<Map> results = new CopyOnWriteArrayList<>();
    private final List<DCErrorCode> errors = new CopyOnWriteArrayList<>();

    private final IConfigCallback callback = new IConfigCallback() {
        @Override
        public void onSuccess(Map data) {
            // A copy is stored, so the recorded result does not depend on the caller leaving its
            // map unchanged.
            results.add(new java.util.HashMap(data));
        }

        @Override
        public void onFailure(DCErrorCode error) {
            errors.add(error);
        }
    };

    @After
    public void tearDown() {
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        LocalDeviceBusiness.getInstance().stopDiscovery();
        // device stays null if a test fails before creating one.
        if (device != null) {
            device.close();
        }
    }

    private DCAlibabaConfigParams params(String ssid, String password) {
        DCAlibabaConfigParams p = new DCAlibabaConfigParams();
        p.aliMode = DCAliMode.Broadcast;
        p.aliVersion = 2;
        p.ssid = ssid;
        p.password = password;
        p.model = "GW_MODEL";
        // The model filter is on and matches the device's model "GW_MODEL", so the device is not
        // filtered out.
        p.shouldFilterModel = true;
        return p;
    }

    @Test
    public void broadcastCarriesWifiToDeviceWhichReportsItWaitsForActivation() throws Exception {
        DcTestSupport.connectPhone("HomeNet");
        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:11:22", "SN0001");
        device.routerSsid = "HomeNet";
        // A password with a space checks that it arrives unchanged, as the receivedPassword check
        // below shows.
        device.routerPassword = "pass word1";
        device.listenBroadcast();

        DeviceCenterBiz.getInstance().startDeviceConfig(DcTestSupport.context(), params("HomeNet", "pass word1"), callback);

        assertTrue(DcTestSupport.waitFor(() -> !results.isEmpty(), 30000));
        Map r = results.get(0);
        assertEquals("CODE_CONFIG_SUCC_WAIT_ACTIVE", r.get("state"));
        assertEquals("AA:BB:CC:00:11:22", r.get("mac"));
        assertEquals("SN0001", r.get("sn"));
        assertEquals("pass word1", device.receivedPassword);
        // The ack may come after the success callback, so it gets its own wait of up to five
        // seconds.
        assertTrue(DcTestSupport.waitFor(() -> device.acked, 5000));

        // 停止后不再发包：另一个设备什么也收不到
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        device.close();
        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:11:23", "SN0004");
        device.listenBroadcast();
        // waitFor returns false once four seconds pass with no SSID received by the new device.
        assertFalse(DcTestSupport.waitFor(() -> device.receivedSsid != null, 4000));
    }

    @Test
    public void addDeviceWithWrongPasswordGetsNoReplyAndTimesOut() throws Exception {
        DcTestSupport.connectPhone("HomeNet");
        device = new GatewayWifiModule("GW_MODEL", "AA:BB:CC:00:11:24", "SN0005");
        device.routerSsid = "HomeNet";
        device.routerPassword = "right";
        device.listenBroadcast();
        final List<Object> steps = new CopyOnWriteArrayList<>();
        DeviceInfo info = new DeviceInfo();
        info.model = "GW_MODEL";
        // The device's model is set before startAddDevice and matches the listening module.
        AddDeviceBiz.getInstance().setDevice(info);
        AddDeviceBiz.getInstance().startAddDevice(DcTestSupport.context(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean success, DCErrorCode error) {
                steps.add("precheck " + success);
            }

            @Override
            public void onProvisionPrepare() {
                steps.add("prepare");
            }

            @Override
            public void onProvisioning() {
                steps.add("provisioning");
            }

            @Override
            public void onProvisionedResult(boolean success, DCErrorCode error) {
                // A failure is recorded as "failed " plus the error's msg, which the wait below
                // matches as "failed timeout".
                steps.add(success ? "provisioned" : "failed " + error.msg);
            }

            @Override
            public void onJoining(DeviceInfo.JoinStep step) {
                steps.add(step);
            }

            @Override
            public void onJoinedResult(boolean success, String uuid, DCErrorCode error) {
                steps.add("joined " + success);
            }
        });
        AddDeviceBiz.getInstance().toggleProvision("HomeNet", "wrong", 8);

        // Within fifteen seconds the flow must fail by timeout, after the steps precheck, prepare
        // and provisioning in that order.
        assertTrue(DcTestSupport.waitFor(() -> steps.contains("failed timeout"), 15000));
        assertEquals("precheck true", steps.get(0));
        assertEquals("prepare", steps.get(1));
        assertEquals("provisioning", steps.get(2));
        assertEquals("wrong", device.receivedPassword);
        // The device received the wrong password but sent no ack, since it does not match the
        // router password it knows.
        assertFalse(device.acked);
    }
}
