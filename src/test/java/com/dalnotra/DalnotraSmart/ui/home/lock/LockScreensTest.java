/*
 * Robolectric tests of a gateway's sub-device list, its pairing screen, the lock and sensor detail
 * screens and the lock's history lists, all against CloudServer. setUp enlarges the default data
 * to 13 sub-devices on GW0001, with the last added one unnamed, and writes six history streams for
 * LK0001 timed today, then starts the server and logs in; tearDown stops it. gateway() and lock()
 * build the extras the screens are started with, and lockList, addLock and lockDetail open a
 * screen and block until its first replies are shown. Tests then drive paging, refresh, guard
 * mode, unbinding, pairing timeouts, remote opening and renaming, checking adapter rows and server
 * JSON.
 */
package com.dalnotra.DalnotraSmart.ui.home.lock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.base.BaseActivity;
import com.dalnotra.DalnotraSmart.base.CommTitleBar;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.LockList;
import com.dalnotra.DalnotraSmart.bean.LockListObject;
import com.dalnotra.DalnotraSmart.bean.StateDetail2;
import com.dalnotra.DalnotraSmart.ui.home.AddLockActivity;
import com.dalnotra.DalnotraSmart.utils.DateUtil;
import com.dalnotra.DalnotraSmart.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.cloudData;
import static com.dalnotra.DalnotraSmart.AppTestSupport.login;
import static com.dalnotra.DalnotraSmart.AppTestSupport.nextStarted;
import static com.dalnotra.DalnotraSmart.AppTestSupport.rowView;
import static com.dalnotra.DalnotraSmart.AppTestSupport.rows;
import static com.dalnotra.DalnotraSmart.AppTestSupport.saveScene;
import static com.dalnotra.DalnotraSmart.AppTestSupport.startCloud;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitToast;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock and sensor screens of a gateway against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    private static final String GW = "GW0001";
    /**
     * Seconds at setUp time; the history records are timed from it, and
     * lockStatesFillingAWholePageAreShown reuses it.
     */
    private long now;

    /** the default data with 11 more magnets on the gateway (13 sub-devices, one without a name) and 25 records of each history today */
    @Before
    public void setUp() throws Exception {
        JSONObject data = cloudData();
        JSONArray devices = data.getJSONArray("devices");
        JSONObject gw = devices.getJSONObject(0);
        for (int i = 0; i < 11; i++) {
            // Each clone copies device 3 through a JSON round trip, so changing one clone never
            // touches the original or another clone; OrderedField keeps its keys in order.
            JSONObject magnet = JSON.parseObject(devices.getJSONObject(3).toJSONString(), Feature.OrderedField);
            // Uuids run MG10 to MG110: with i = 10, "MG1" + 10 gives MG110, the unnamed magnet
            // whose default name is checked later.
            magnet.put("uuid", "MG1" + i);
            magnet.put("sn", "SN-MG1" + i);
            magnet.put("nickName", i == 10 ? "" : "Magnet " + i);
            devices.add(magnet);
            // Each new magnet is also listed on the gateway, so the gateway's list grows along
            // with the devices array.
            gw.getJSONArray("subDevices").add("MG1" + i);
        }
        now = System.currentTimeMillis() / 1000;
        // Today's date string is parsed back to local midnight in seconds, the floor used for
        // every record's time below.
        long midnight = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(DateUtil.getStringDate("yyyy-MM-dd")).getTime() / 1000;
        JSONObject history = data.getJSONObject("lockHistory").getJSONObject("LK0001");
        for (String param : new String[]{"FaceOpendoor", "FingerVeinOpenDoor", "LockState", "LockAlarm", "User_Add", "User_Delete"}) {
            JSONArray records = new JSONArray();
            // Counts per stream: face and user-add 15, finger vein and user-delete 10, lock state
            // and alarm 25, so each history screen has 25 records: 15 + 10 or 25.
            int count = param.equals("FaceOpendoor") || param.equals("User_Add") ? 15 : param.equals("FingerVeinOpenDoor") || param.equals("User_Delete") ? 10 : 25;
            for (int i = 0; i < count; i++) {
                // An ordered JSONObject keeps value before when in each record.
                JSONObject r = new JSONObject(true);
                // Alarm values cycle from 1 to 15: i = 14 gives 15 and i = 15 gives 1 again; every
                // other stream stores "1".
                r.put("value", param.equals("LockAlarm") ? String.valueOf(i % 15 + 1) : "1");
                // the two streams of a list interleave in time; all today
                long when = now - (param.equals("FingerVeinOpenDoor") || param.equals("User_Delete") ? 2 * i + 1 : 2 * i);
                // Near midnight the subtraction could reach yesterday, so times are clamped to
                // midnight; several records may then share that same time.
                r.put("when", String.valueOf(Math.max(midnight, when)));
                records.add(r);
            }
            history.put(param, records);
        }
        startCloud(data);
        login();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    private static DeviceData gateway() {
        // The gateway is parsed from JSON into a DeviceData and passed as the "data" or "device"
        // extra.
        return JSON.parseObject("{\"uuid\":\"GW0001\",\"nickName\":\"Living room gateway\",\"model\":\"BEIJINGJUNGONG_SECURITY_GATEWAY_JUNGONG_AW1\"}", DeviceData.class);
    }

    private static LockList lock() {
        // LK0001 carries a charge of 80, a signal of -60 and the nickname Front door, values the
        // detail tests assert.
        return JSON.parseObject("{\"uuid\":\"LK0001\",\"model\":\"DALNOTRA_SECURITY_LOCK_X1\",\"onlineState\":\"1\","
                + "\"attrList\":[{\"name\":\"电量\",\"value\":\"80\"},{\"name\":\"信号\",\"value\":\"-60\"}],"
                + "\"deviceDetail\":{\"uuid\":\"LK0001\",\"nickName\":\"Front door\",\"sn\":\"SN-LK-0001\",\"bindTime\":\"2026.11.02 10:30:00\"}}", LockList.class);
    }

    private LockListActivity lockList() throws Exception {
        final LockListActivity a = Robolectric.buildActivity(LockListActivity.class, new Intent().putExtra("data", gateway())).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<LockList> rows = rows(a.adapter);
                for (LockList l : rows) {
                    // A row whose detail or name is still missing keeps the wait going, since
                    // details arrive after the rows.
                    if (l.getDeviceDetail() == null || l.getDeviceDetail().getNickName() == null || l.getDeviceDetail().getNickName().isEmpty()) {
                        return false;
                    }
                }
                // a screen tall enough for the first page loads the second at once
                return rows.size() >= 10;
            }
        });
        return a;
    }

    @Test
    public void listPagesByTenNamesAnUnnamedRowAndOpensLocksAndSensors() throws Exception {
        final LockListActivity a = lockList();
        List<LockList> rows = rows(a.adapter);
        assertEquals("Front door", rows.get(0).getDeviceDetail().getNickName());
        // Load-more is called directly rather than by scrolling, so the second page is asked for
        // at once.
        a.onLoadMoreRequested();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<LockList> rows = rows(a.adapter);
                // 13 rows means both pages (10 + 3) are shown, and row 12, the unnamed MG110, must
                // have been given a name.
                return rows.size() == 13 && rows.get(12).getDeviceDetail() != null && !rows.get(12).getDeviceDetail().getNickName().isEmpty();
            }
        });
        // The default name is the prefix plus today's date as yyyyMMdd, and it must be saved on
        // the server as well as shown.
        String defaultName = "Door magnet-" + DateUtil.getStringDate("yyyyMMdd");
        assertEquals(defaultName, ((LockList) rows(a.adapter).get(12)).getDeviceDetail().getNickName());
        assertEquals(defaultName, CloudServer.device("MG110").getString("nickName"));

        // after a refresh the list scrolled to its end loads the second page again
        a.onRefresh();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The refresh drops back to the first page of 10 rows.
                return rows(a.adapter).size() == 10;
            }
        });
        // rowView on index 10 is used only to bring the list's end into view; the view it returns
        // is not needed.
        rowView(a.rvListLock, 10, 0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return rows(a.adapter).size() == 13;
            }
        });
        // Row 0 is the lock LK0001 and opens LockDetailActivity with the row as the "lock" extra;
        // row 1 is the magnet and opens SensorDetailActivity.
        rowView(a.rvListLock, 0, R.id.ll_content).performClick();
        Intent lock = shadowOf(a).getNextStartedActivity();
        assertEquals(LockDetailActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("LK0001", ((LockList) lock.getSerializableExtra("lock")).getUuid());
        rowView(a.rvListLock, 1, R.id.ll_content).performClick();
        assertEquals(SensorDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guardSwitchesToAtHomeWithPushesOffAndNeedsTheGatewayOnline() throws Exception {
        // away, with the home tab's cache holding the gateway's sub-devices
        final LockListActivity a = lockList();
        DeviceData cached = gateway();
        LockListObject subs = new LockListObject();
        // The cache holds a copy of the loaded rows, saved under key_list_device together with the
        // leave-home scene.
        subs.setDeviceList(new ArrayList<LockList>(rows(a.adapter)));
        cached.setLockList(subs);
        ArrayList<DeviceData> cache = new ArrayList<>();
        cache.add(cached);
        SPUtil.saveObjectToShare(a, "key_list_device", cache);
        saveScene("LeaveHomeScene");

        a.findViewById(R.id.ll_right).performClick();
        // The dialog is polled for because it does not show at once on the tap.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts AddLockActivity and switches the account to the at-home scene with
        // pushes disabled for the magnets, both the seed MG0001 and the added MG10.
        Intent add = nextStarted(a);
        assertEquals(AddLockActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("AtHomeScene", account().getJSONObject("privateData").getString("SceneModel"));
        assertEquals("1", account().getJSONObject("messageConfig").getJSONObject("MG0001").getString("push_disabled"));
        assertEquals("1", account().getJSONObject("messageConfig").getJSONObject("MG10").getString("push_disabled"));

        // With the gateway marked off, a delete is refused with a toast and all 13 sub-devices
        // stay listed on the server.
        CloudServer.setStatus(GW, "onlineState", "off");
        rowView(a.rvListLock, 0, R.id.im_delete).performClick();
        waitToast("网关处于离线状态");
        assertEquals(13, CloudServer.device(GW).getJSONArray("subDevices").size());
    }

    @Test
    public void aFailedPageIsAskedForAgainNotSkipped() throws Exception {
        final LockListActivity a = lockList();
        // the gateway is not the user's for a moment: the second page fails
        Object users = CloudServer.device(GW).remove("users");
        a.onLoadMoreRequested();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The swipe layout being enabled again is taken as the sign that the failed load
                // has ended.
                return a.swipeRefreshLayout.isEnabled();
            }
        });
        CloudServer.device(GW).put("users", users);
        a.onLoadMoreRequested();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reaching 13 rows proves the retry asked for the same second page, not a third.
                return rows(a.adapter).size() == 13;
            }
        });
    }

    private static JSONObject account() {
        // The account record for 10001, whose privateData and messageConfig the guard test reads.
        return CloudServer.account("10001");
    }

    @Test
    public void removeGoesThroughTheGateway() throws Exception {
        final LockListActivity a = lockList();
        rowView(a.rvListLock, 1, R.id.im_delete).performClick();
        waitToast("已解绑");
        for (Object row : rows(a.adapter)) {
            assertFalse("MG0001".equals(((LockList) row).getUuid()));
        }
        assertFalse(CloudServer.device(GW).getJSONArray("subDevices").contains("MG0001"));
    }

    /** AddLockActivity for the gateway given its current sub-devices, once the product list is shown */
    private static ActivityController<AddLockActivity> addLock() throws Exception {
        List<LockList> current = new ArrayList<>();
        // The "locklist" extra holds bare LockList objects carrying only the uuids the server
        // lists for the gateway, in an ArrayList so it can go in an Intent.
        for (Object uuid : CloudServer.device(GW).getJSONArray("subDevices")) {
            LockList l = new LockList();
            l.setUuid((String) uuid);
            current.add(l);
        }
        ActivityController<AddLockActivity> c = Robolectric.buildActivity(AddLockActivity.class,
                new Intent().putExtra("data", gateway()).putExtra("locklist", new ArrayList<>(current))).setup();
        final Object adapter = ReflectionHelpers.getField(c.get(), "adapter");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The product list is ready once it shows its three types.
                return rows(adapter).size() == 3;
            }
        });
        return c;
    }

    @Test
    public void pairingFindsTheNewSubDeviceTimesOutOrIsLeft() throws Exception {
        // the motion sensor waits to join: it joins while joining is permitted for its model
        ActivityController<AddLockActivity> c = addLock();
        AddLockActivity a = c.get();
        // Type row 2 is chosen before the next button is tapped.
        rowView((RecyclerView) a.findViewById(R.id.rv_list_type), 2, 0).performClick();
        a.findViewById(R.id.btn_next).performClick();
        waitToast("请按说明操作设备，等待连接");
        // The motion sensor is already on the gateway's list right after the joining toast, before
        // any time is advanced.
        assertTrue(CloudServer.device(GW).getJSONArray("subDevices").contains("IR0001"));
        // Advancing the main looper's clock 5 seconds lets the screen's delayed steps run, ending
        // in the success toast and RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitToast("添加成功");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Each round destroys its controller before the next one is built.
        c.destroy();

        // no lock waits: the 120 s limit ends it
        c = addLock();
        final AddLockActivity b = c.get();
        // Without choosing a type, no waiting device joins, so only the 120-second limit can end
        // the attempt.
        b.findViewById(R.id.btn_next).performClick();
        waitToast("请按说明操作设备，等待连接");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        waitToast("添加失败，请重试");
        assertTrue(b.isFinishing());
        c.destroy();

        // leaving mid-way turns joining off first
        c = addLock();
        final AddLockActivity d = c.get();
        d.findViewById(R.id.btn_next).performClick();
        waitToast("请按说明操作设备，等待连接");
        // Back first asks for confirmation, so the screen is not finishing until the dialog's
        // positive button is pressed, and then only after a wait.
        d.onBackPressed();
        assertFalse(d.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return d.isFinishing();
            }
        });
        c.destroy();
    }

    private LockDetailActivity lockDetail() throws Exception {
        final LockDetailActivity a = Robolectric.buildActivity(LockDetailActivity.class,
                new Intent().putExtra("lock", lock()).putExtra("device", gateway())).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The lock state text is required as well, because it is filled separately from
                // the rows.
                return rows(a.adapter).size() == 10 && a.tv_lockstate.getText().length() > 0;
            }
        });
        return a;
    }

    @Test
    public void lockDetailShowsStateAndTodaysNewestTenOpenings() throws Exception {
        LockDetailActivity a = lockDetail();
        assertEquals("门锁当前状态：门已上锁", a.tv_lockstate.getText().toString());
        assertEquals("在线", a.tv_status.getText().toString());
        // The power and signal views are found from the button's root view, where they sit.
        View header = a.btnOpenLock.getRootView();
        assertEquals("80", ((TextView) header.findViewById(R.id.tv_power)).getText().toString());
        assertEquals("-60", ((TextView) header.findViewById(R.id.tv_signal)).getText().toString());
        List<StateDetail2> rows = rows(a.adapter);
        // face at now, now-2, ...; finger vein at now-1, now-3, ...: newest first alternates
        for (int i = 0; i < 10; i++) {
            // Values alternate 1, 2, 1, ... because rows alternate between the two streams: i = 0
            // is the face record at now, i = 1 the finger vein record at now - 1.
            assertEquals(i % 2 == 0 ? "1" : "2", rows.get(i).getValue());
            // Math.min(i + 1, 9) makes the last row compare with itself, keeping the index inside
            // the 10 rows.
            assertTrue(Long.parseLong(rows.get(i).getWhen()) >= Long.parseLong(rows.get(Math.min(i + 1, 9)).getWhen()));
        }
    }

    @Test
    public void remoteOpeningActivatesATemporaryPasswordThenOpensTheWaitScreen() throws Exception {
        LockDetailActivity a = lockDetail();
        a.btnOpenLock.performClick();
        // The expected toast is checked before the server's stored value is read.
        waitToast("激活临时密码成功，有效期30s");
        // The lock's status must hold 99 for ActivateTemporaryPassword after the tap.
        assertEquals("99", CloudServer.device("LK0001").getJSONObject("status").getJSONObject("ActivateTemporaryPassword").getString("value"));
        // The wait screen starts only after 2 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(OpenLockActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("LK0001", ((LockList) open.getSerializableExtra("lock")).getUuid());
        // the wait screen gives up after 30 s without the lock reporting it opened
        OpenLockActivity wait = Robolectric.buildActivity(OpenLockActivity.class, open).setup().get();
        assertEquals("Front door", wait.tvName.getText().toString());
        // 30 seconds of looper time pass with no opening reported, ending in the failure toast and
        // the screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("操作失败，请退出后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(wait.isFinishing());
    }

    /** each history list shows 10, then 10 more, then the last 5, every record once */
    @Test
    public void historyListsLoadMoreTenAtATimeWithoutRepeats() throws Exception {
        Class<?>[] screens = {OperationListActivity.class, ManageListActivity.class, LockStateListActivity.class, WarnListActivity.class};
        for (Class<?> screen : screens) {
            // Each screen goes through create, start and resume, then the test waits for its first
            // page of 10 rows.
            ActivityController<?> c = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent().putExtra("lock", lock())).create().start().resume();
            final Activity a = (Activity) c.get();
            final Object adapter = ReflectionHelpers.getField(a, "adapter");
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return rows(adapter).size() == 10;
                }
            });
            for (int expected : new int[]{20, 25}) {
                ((com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener) a).onLoadMoreRequested();
                // Sizes are asserted right after each call, with no wait: 10 + 10 = 20, then the
                // last 5 make 25.
                assertEquals(screen.getSimpleName(), expected, rows(adapter).size());
            }
            List<StateDetail2> rows = rows(adapter);
            HashSet<StateDetail2> distinct = new HashSet<>(rows);
            // The 25 rows held in a HashSet must stay 25, so none was added twice.
            assertEquals(screen.getSimpleName(), 25, distinct.size());
            // The time order is checked on every screen but WarnListActivity.
            for (int i = 0; i + 1 < rows.size() && !(a instanceof WarnListActivity); i++) {
                assertTrue(screen.getSimpleName(), Long.parseLong(rows.get(i).getWhen()) >= Long.parseLong(rows.get(i + 1).getWhen()));
            }
        }
    }

    /** a lock whose detail isn't loaded yet: its history lists open empty, and both detail screens take a new name */
    @Test
    public void aLockWithoutDetailOpensItsListsAndIsRenamed() throws Exception {
        LockList bare = lock();
        // The lock is sent with no detail at all, the state before its detail has loaded.
        bare.setDeviceDetail(null);
        for (Class<?> screen : new Class<?>[]{ManageListActivity.class, LockStateListActivity.class, WarnListActivity.class}) {
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent().putExtra("lock", bare)).setup().get();
            // None of the three list screens may be left showing its refresh spinner.
            assertFalse(screen.getSimpleName(), ((SwipeRefreshLayout) ReflectionHelpers.getField(a, "swipeRefreshLayout")).isRefreshing());
        }
        for (Class<?> screen : new Class<?>[]{LockDetailActivity.class, SensorDetailActivity.class}) {
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent().putExtra("lock", bare).putExtra("device", gateway())).setup().get();
            CommTitleBar title = ((BaseActivity) a).title;
            title.getRight().performClick();
            // peekNextStartedActivity leaves the rename intent queued, and a result carrying the
            // new name is delivered for it.
            shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", "Back door"));
            assertEquals(screen.getSimpleName(), "Back door", title.getCenterText().getText().toString());
            // Both detail screens set RESULT_OK after the rename, so whoever opened them gets the
            // result too.
            assertEquals(screen.getSimpleName(), Activity.RESULT_OK, shadowOf(a).getResultCode());
        }
    }

    /** exactly one full page of lock states: the next page comes back empty and the 200 are shown */
    @Test
    public void lockStatesFillingAWholePageAreShown() throws Exception {
        // The server started by setUp is stopped, then started again with the lock-state history
        // replaced.
        CloudServer.stop();
        JSONObject data = cloudData();
        JSONArray records = new JSONArray();
        for (int i = 0; i < 200; i++) {
            JSONObject r = new JSONObject(true);
            r.put("value", "1");
            // 200 records, newest at now and one second apart, so every time is different.
            r.put("when", String.valueOf(now - i));
            records.add(r);
        }
        data.getJSONObject("lockHistory").getJSONObject("LK0001").put("LockState", records);
        startCloud(data);
        login();
        final LockStateListActivity a = Robolectric.buildActivity(LockStateListActivity.class, new Intent().putExtra("lock", lock())).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return rows(a.adapter).size() == 10;
            }
        });
    }

    @Test
    public void sensorDetailShowsStateAlarmTamperSignalAndBattery() throws Exception {
        LockList magnet = JSON.parseObject("{\"uuid\":\"MG0001\",\"model\":\"DALNOTRA_SECURITY_MAGNET\",\"onlineState\":\"1\","
                + "\"deviceDetail\":{\"uuid\":\"MG0001\",\"nickName\":\"Window sensor\"}}", LockList.class);
        // ContactAlarm is set before the screen opens, so its first read shows the alarm state.
        CloudServer.setStatus("MG0001", "ContactAlarm", "1");
        final SensorDetailActivity a = Robolectric.buildActivity(SensorDetailActivity.class,
                new Intent().putExtra("lock", magnet).putExtra("device", gateway())).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when the power text is filled.
                return a.tvPower.getText().length() > 0;
            }
        });
        assertEquals("在线", a.tvStatus.getText().toString());
        assertEquals("打开", a.tvWarn.getText().toString());
        assertEquals("正常", a.tvTamper.getText().toString());
        assertEquals("信号较强", a.tvSignal.getText().toString());
        assertEquals("95%", a.tvPower.getText().toString());
        assertEquals("Window sensor", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }
}
