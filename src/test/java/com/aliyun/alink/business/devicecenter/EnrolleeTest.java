/*
 * Tests the enrollee flow against CloudServer with a logged-in user. A LoopEnrolleeBiz run takes
 * an online device to a UUID, and another run fails because its device never comes online.
 * Listing, ignoring and restoring an enrollee are driven through MTop requests, and the
 * isEnrolleeAddFromApp flag must survive a Parcel. Loop callbacks land in events, a copy-on-write
 * list polled through DcTestSupport.waitFor; setUp starts the cloud and logs in, and tearDown
 * stops any loop before stopping the cloud.
 */
package com.aliyun.alink.business.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeBusiness;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeData;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcEnrolleeIgnoreRestoreRequest;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import com.dalnotra.DalnotraSmart.AppTestSupport;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class EnrolleeTest {
    private static final String MODEL = "BEIJINGJUNGONG_SECURITY_GATEWAY_JUNGONG_AW1";
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private LoopEnrolleeBiz loop;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        AppTestSupport.login();
    }

    @After
    public void tearDown() {
        if (loop != null) {
            loop.stop();
        }
        CloudServer.stop();
    }

    /**
     * Builds enrollee data for the fixed model, marks it as added from the app, routes every
     * callback into events and starts the loop; loop is kept so tearDown can stop it.
     */
    private void runLoop(String mac, String sn) {
        DeviceEnrolleeData data = new DeviceEnrolleeData(mac, sn, MODEL);
        data.isEnrolleeAddFromApp = true;
        loop = new LoopEnrolleeBiz(data);
        loop.setCallback(new DeviceEnrolleeCallback() {
            @Override
            public void onSuccess(String uuid) {
                events.add("uuid:" + uuid);
            }

            @Override
            public void onFail(DCErrorCode error) {
                events.add(error);
            }

            @Override
            public void onStatusChange(DeviceEnrolleeStatus status) {
                events.add(status);
            }
        });
        loop.start();
    }

    @Test
    public void loopAddsActivatesAndDeletesAnOnlineDeviceWhichThenBelongsToTheUser() throws Exception {
        CloudServer.enrolleeOnline(MODEL, "AA:BB:CC:00:22:01", "SN-NEW-1");

        runLoop("AA:BB:CC:00:22:01", "SN-NEW-1");

        // After success the device GWSNNEW1 belongs to user 10001, and the business no longer
        // holds data under the key model + mac + sn.
        assertTrue(DcTestSupport.waitFor(() -> events.contains("uuid:GWSNNEW1"), 20000));
        assertTrue(events.contains(DeviceEnrolleeStatus.TOBEACTIVE));
        assertTrue(events.contains(DeviceEnrolleeStatus.ACTIVED));
        assertTrue(CloudServer.device("GWSNNEW1").getJSONObject("users").containsKey("10001"));
        assertNull(DeviceEnrolleeBusiness.getInstance().getDeviceData(MODEL + "AA:BB:CC:00:22:01SN-NEW-1"));
    }

    @Test
    public void deviceThatNeverComesOnlineFailsWithOnlineFailure() throws Exception {
        // Cloud data whose first enrolleeStatusConfig entry has timeout 1, so a device that was
        // never put online must fail within the 45 s wait.
        JSONObject data = AppTestSupport.cloudData();
        data.getJSONArray("enrolleeStatusConfig").getJSONObject(0).put("timeout", 1);
        AppTestSupport.startCloud(data);

        runLoop("AA:BB:CC:00:22:02", "SN-NEW-2");

        // the cloud fails it on a poll; the loop's own timer (the status timeout it knows) may come first
        assertTrue(DcTestSupport.waitFor(() -> !events.isEmpty() && events.get(events.size() - 1) instanceof DCErrorCode, 45000));
        assertTrue(events.contains(DeviceEnrolleeStatus.ONLINEFAILURE));
        assertEquals("ENROLLEE_ONLINEFAILURE", ((DCErrorCode) events.get(events.size() - 1)).code);
    }

    /**
     * Sends one request, waits up to 10 s for the listener to fill result, then clears result so
     * the next call cannot see a stale response. Success and failure both land there, so callers
     * check isSuccess themselves.
     */
    private MTopResponse call(Runnable send, AtomicReference<MTopResponse> result) throws Exception {
        send.run();
        assertTrue(DcTestSupport.waitFor(() -> result.get() != null, 10000));
        MTopResponse r = result.get();
        result.set(null);
        return r;
    }

    @Test
    public void listIgnoreAndRestoreAnEnrollee() throws Exception {
        CloudServer.enrolleeOnline(MODEL, "AA:BB:CC:00:22:03", "SN-NEW-3");
        final AtomicReference<MTopResponse> result = new AtomicReference<>();
        final MTopBusiness.IListener listener = new MTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest request, MTopResponse response) {
                result.set(response);
            }

            @Override
            public void onFailed(IMTopRequest request, MTopResponse response) {
                result.set(response);
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        };
        final DeviceEnrolleeBusiness biz = DeviceEnrolleeBusiness.getInstance();
        // Enrollee data is keyed by model, mac and sn joined with no separator.
        String id = MODEL + "AA:BB:CC:00:22:03SN-NEW-3";

        // Listing loads the cloud's enrollees into the business, where this one shows as ONLINING.
        call(() -> biz.reqEnrolleeListGet(listener), result);
        assertEquals(DeviceEnrolleeStatus.ONLINING, biz.getDeviceData(id).status);

        // Ignoring removes the local entry at once; a fresh list then holds no devices, and
        // getAllDevices returns null in that case, not an empty collection.
        assertTrue(call(() -> biz.reqEnrolleeIgnoreDevice(MODEL, "AA:BB:CC:00:22:03", "SN-NEW-3", listener), result).isSuccess());
        assertNull(biz.getDeviceData(id));
        call(() -> biz.reqEnrolleeListGet(listener), result);
        assertNull(biz.getAllDevices());

        final MtopAlinkUcEnrolleeIgnoreRestoreRequest restore = new MtopAlinkUcEnrolleeIgnoreRestoreRequest();
        JSONObject device = new JSONObject();
        device.put("model", MODEL);
        device.put("mac", "AA:BB:CC:00:22:03");
        device.put("sn", "SN-NEW-3");
        // The restore request takes a JSON array string of model, mac and sn objects; listing
        // again afterwards brings the device back with its sn.
        restore.setDeviceList("[" + device.toJSONString() + "]");
        assertTrue(call(() -> new MTopBusiness(listener).request(restore, null), result).isSuccess());
        call(() -> biz.reqEnrolleeListGet(listener), result);
        assertEquals("SN-NEW-3", biz.getDeviceData(id).sn);
    }

    @Test
    public void enrolleeAddedFromTheAppStaysSoThroughAParcel() {
        DeviceEnrolleeData data = new DeviceEnrolleeData("AA:BB:CC:00:22:04", "SN-NEW-4", MODEL);
        data.isEnrolleeAddFromApp = true;
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds to 0 after writing so createFromParcel reads from the start of the written data.
        parcel.setDataPosition(0);
        assertTrue(DeviceEnrolleeData.CREATOR.createFromParcel(parcel).isEnrolleeAddFromApp);
    }
}
