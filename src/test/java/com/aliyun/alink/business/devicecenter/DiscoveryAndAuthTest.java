/*
 * Tests local discovery of a router and a device, the router's name and UUID query, and device
 * authorisation, with the phone joined to HomeNet at 127.0.0.1. Discovery callbacks are flattened
 * into strings in found, and authorisation callbacks are collected in auth. Both are copy-on-write
 * lists that the test thread polls through DcTestSupport.waitFor while callbacks may arrive on
 * other threads. setUp clears the discovery singleton and registers the listener; tearDown stops
 * configuration and discovery and closes the router, any device and CloudServer, because the
 * singletons outlive each test.
 */
package com.aliyun.alink.business.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.devicecenter.deviceauth.IDeviceAuthListener;
import com.aliyun.alink.business.devicecenter.devicediscovery.ILocalDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDevice;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;
import com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice.RouterBizLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dalnotra.DalnotraSmart.AppTestSupport;

import standin.cloud.CloudServer;
import standin.device.AlinkRouter;
import standin.device.GatewayWifiModule;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryAndAuthTest {
    private static final String MODEL = "BEIJINGJUNGONG_SECURITY_GATEWAY_JUNGONG_AW1";
    private GatewayWifiModule device;
    private AlinkRouter router;
    private final List<String> found = new CopyOnWriteArrayList<>();
    private final List<Object> auth = new CopyOnWriteArrayList<>();

    private final ILocalDeviceDiscoveryListener listener = new ILocalDeviceDiscoveryListener() {
        @Override
        public void onDeviceFound(LocalDevice d) {
            found.add((d.isRouter ? "router " : "device ") + d.mac + " " + d.ip + ":" + d.port);
        }

        @Override
        public void onDeviceReady4Auth(LocalDevice d) {
            // Devices ready for authorisation get an "auth mac ip:port" entry, which
            // discoverAuthDevice waits for before calling authDevice.
            found.add("auth " + d.mac + " " + d.ip + ":" + d.port);
        }
    };

    private final IDeviceAuthListener authListener = new IDeviceAuthListener() {
        @Override
        public void onStatusChange(DeviceAuthBusiness.STATUS status) {
            // Statuses, "uuid:" strings and DCErrorCode values share one list, so tests check
            // membership of each kind and the type of the last element.
            auth.add(status);
        }

        @Override
        public void onSuccess(String uuid) {
            auth.add("uuid:" + uuid);
        }

        @Override
        public void onFail(DCErrorCode error) {
            auth.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        DcTestSupport.connectPhone("HomeNet");
        // The last argument, admin123, is the admin password that the UUID test treats as correct.
        router = new AlinkRouter("11:22:33:44:55:66", "Home router", "ROUTER_X", "ROUTER-UUID-1", "admin123");
        // Drops devices an earlier test left in the singleton, so lookups by id or model see what
        // this test finds.
        LocalDeviceBusiness.getInstance().clearLocalDevice();
        LocalDeviceBusiness.getInstance().registerLocalDeviceListener(listener, true);
    }

    @After
    public void tearDown() {
        // Configuration and discovery are stopped before the router and device are closed, then
        // CloudServer is stopped for the next test.
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        LocalDeviceBusiness.getInstance().unRegisterLocalDeviceListner(listener);
        LocalDeviceBusiness.getInstance().stopDiscovery();
        router.close();
        if (device != null) {
            device.close();
        }
        CloudServer.stop();
    }

    @Test
    public void discoveryFindsRouterByMulticastAndDeviceByMdns() throws Exception {
        device = new GatewayWifiModule(MODEL, "AA:BB:CC:00:44:01", "SN-MD-1");
        device.announce("1.0", 46001, null, false);

        LocalDeviceBusiness.getInstance().startDiscovery(DcTestSupport.context());

        // The router is expected with ip null and port 0, while the device carries the port 46001
        // it announced.
        assertTrue(DcTestSupport.waitFor(() -> found.contains("router 11:22:33:44:55:66 null:0")
                && found.contains("device AA:BB:CC:00:44:01 127.0.0.1:46001"), 20000));
        // Looked up by MAC, the router carries the name given in setUp; looked up by model, the
        // device carries its sn.
        assertEquals("Home router", LocalDeviceBusiness.getInstance().getLocalDeviceWithId("11:22:33:44:55:66").name);
        assertEquals("SN-MD-1", LocalDeviceBusiness.getInstance().getLocalDeviceWithModel(MODEL).sn);
    }

    @Test
    public void routerGivesItsUuidOnlyForTheRightAdminPassword() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<>();
        RouterBizLogic.RouterBizCallback callback = new RouterBizLogic.RouterBizCallback() {
            @Override
            public void success(String msg) {
                results.add("ok " + msg);
            }

            @Override
            public void error(String msg) {
                results.add("error " + msg);
            }
        };
        RouterBizLogic.initContext((android.app.Application) DcTestSupport.context());
        RouterBizLogic.getInstance().requestRouterNameInfo(callback);
        assertTrue(DcTestSupport.waitFor(() -> !results.isEmpty(), 10000));
        // Each result starts with "ok " or "error " and is followed by the message; substring(3)
        // strips "ok " so the JSON message can be parsed.
        assertEquals("Home router", JSON.parseObject(results.get(0).substring(3)).getJSONObject("data").getString("devName"));

        Thread.sleep(2500); // 一次查询读2秒，之间的新查询被忽略
        RouterBizLogic.getInstance().requestRouterUUID(callback, "admin123");
        assertTrue(DcTestSupport.waitFor(() -> results.size() > 1, 10000));
        assertEquals("ROUTER-UUID-1", JSON.parseObject(results.get(1).substring(3)).getJSONObject("data").getString("uuid"));

        // The same pause goes before the wrong-password query, whose result must start with
        // "error" instead of carrying a uuid.
        Thread.sleep(2500);
        RouterBizLogic.getInstance().requestRouterUUID(callback, "wrong");
        assertTrue(DcTestSupport.waitFor(() -> results.size() > 2, 10000));
        assertTrue(results.get(2).startsWith("error"));
    }

    /**
     * Starts CloudServer and logs in, then announces a device whose MAC ends in the port's last
     * digit (46012 gives AA:BB:CC:00:44:02) and whose UUID and bind result come from the
     * arguments. It waits until the device is ready for auth, then starts authDevice, and results
     * land in auth.
     */
    private void discoverAuthDevice(int port, boolean bindOk) throws Exception {
        CloudServer.start();
        AppTestSupport.login();
        device = new GatewayWifiModule(MODEL, "AA:BB:CC:00:44:0" + (port % 10), "SN-AU-" + port);
        device.announce("1.1", port, "DEV-UUID-" + port, bindOk);
        LocalDeviceBusiness.getInstance().startDiscovery(DcTestSupport.context());
        assertTrue(DcTestSupport.waitFor(() -> found.contains("auth " + device.mac + " 127.0.0.1:" + port), 20000));
        DeviceCenterBiz.getInstance().authDevice(device.mac, MODEL, authListener);
    }

    @Test
    public void authExchangesUuidAndTokenWithDeviceAndCloudBindsIt() throws Exception {
        // With bindOk true the device takes the token, so SendToken and WaitResult are both seen
        // and the cloud record for DEV-UUID-46012 lists user 10001.
        discoverAuthDevice(46012, true);

        assertTrue(DcTestSupport.waitFor(() -> auth.contains("uuid:DEV-UUID-46012"), 20000));
        assertTrue(auth.contains(DeviceAuthBusiness.STATUS.SendToken));
        assertTrue(auth.contains(DeviceAuthBusiness.STATUS.WaitResult));
        assertTrue(CloudServer.device("DEV-UUID-46012").getJSONObject("users").containsKey("10001"));
    }

    @Test
    public void deviceRefusingTheTokenEndsInSendTimeoutAndAllowsAnotherAuth() throws Exception {
        // With bindOk false the last event must be AUTH_SEND_AUTHCODE_TIMEOUT; a second authDevice
        // on the same device must then reach RequestToken, so the failed run does not block a new
        // one.
        discoverAuthDevice(46023, false);

        assertTrue(DcTestSupport.waitFor(() -> !auth.isEmpty() && auth.get(auth.size() - 1) instanceof DCErrorCode, 20000));
        assertEquals("AUTH_SEND_AUTHCODE_TIMEOUT", ((DCErrorCode) auth.get(auth.size() - 1)).code);

        auth.clear();
        DeviceCenterBiz.getInstance().authDevice(device.mac, MODEL, authListener);
        assertTrue(DcTestSupport.waitFor(() -> auth.contains(DeviceAuthBusiness.STATUS.RequestToken), 10000));
    }

    @Test
    public void startAfterCancelReportsAuthError() throws Exception {
        DeviceAuthBusiness business = new DeviceAuthBusiness("127.0.0.1", 46034);
        business.setDeviceAuthListener(authListener, true);
        business.cancel();
        business.start();

        assertTrue(DcTestSupport.waitFor(() -> !auth.isEmpty(), 5000));
        assertEquals("AUTH_ERROR", ((DCErrorCode) auth.get(0)).code);
    }

    @Test
    public void authOfAHostNotFoundHereFailsAndAllowsAnotherAuth() {
        // This MAC was never discovered. Asserting without waitFor expects each call to report
        // exactly one failure at once, the second being PARAMS_ERROR.
        DeviceCenterBiz.getInstance().authDevice("AA:BB:CC:00:44:99", MODEL, authListener);
        DeviceCenterBiz.getInstance().authDevice("AA:BB:CC:00:44:99", MODEL, authListener);

        assertEquals(2, auth.size());
        assertEquals("PARAMS_ERROR", ((DCErrorCode) auth.get(1)).code);
    }
}
