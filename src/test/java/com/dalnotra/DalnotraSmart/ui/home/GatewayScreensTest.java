/*
 * Robolectric tests drive the home tab's gateways through scan-to-bind, sharing, unbinding, the
 * detail and rename screens, the family group screen and two user-tab pages, all against
 * CloudServer. Each test first calls startCloud, which edits the seed data from cloudData, starts
 * the server and logs in. tearDown stops the server after every test. The home helper builds
 * MainActivity and blocks until each gateway row has both its detail and its sub-device list, so
 * later taps act on complete rows. Assertions read both the screens and the device or account JSON
 * the server holds.
 */
package com.dalnotra.DalnotraSmart.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dalnotra.DalnotraSmart.R;
import com.dalnotra.DalnotraSmart.bean.DeviceData;
import com.dalnotra.DalnotraSmart.bean.RelAccount;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;
import com.dalnotra.DalnotraSmart.ui.user.FamilyGroupActivity;
import com.dalnotra.DalnotraSmart.ui.user.JianjieActivity;
import com.dalnotra.DalnotraSmart.ui.user.ZxServiceActivity;
import com.dalnotra.DalnotraSmart.utils.DateUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.cloudData;
import static com.dalnotra.DalnotraSmart.AppTestSupport.rowView;
import static com.dalnotra.DalnotraSmart.AppTestSupport.rows;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitToast;
import static com.dalnotra.DalnotraSmart.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gateway screens reached from the home tab, and the user tab's family group and info pages, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class GatewayScreensTest {

    /** the default data; the office gateway without a name, and also the first account's (as a member) when shared */
    private static void startCloud(boolean officeShared) throws Exception {
        // Index 1 of the seed devices array is treated as the office gateway throughout; its name
        // is blanked first and is only replaced on the shared path.
        JSONObject data = cloudData();
        JSONObject office = data.getJSONArray("devices").getJSONObject(1);
        office.put("nickName", "");
        if (officeShared) {
            office.put("nickName", "Office gateway");
            // OrderedField keeps the users map in the written order, 10002 then 10001, instead of
            // letting the parser reorder the keys.
            office.put("users", JSON.parseObject("{\"10002\":\"0\",\"10001\":\"1\"}", Feature.OrderedField));
        }
        // Qualified because a plain startCloud here resolves to this class's own
        // startCloud(boolean), not the support method that takes the data.
        com.dalnotra.DalnotraSmart.AppTestSupport.startCloud(data);
        // Login runs only after the server has been started with the edited data.
        com.dalnotra.DalnotraSmart.AppTestSupport.login();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next one start it again with its own data.
        CloudServer.stop();
    }

    /** MainActivity's home tab once its gateways have their details and sub-device lists */
    private static HomeFragment home(final int gateways) throws Exception {
        // setup() takes MainActivity through create, start and resume, so the fragment tagged
        // "home" is attached when it is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A row missing either its detail or its sub-device list keeps the wait going,
                // whatever the list size.
                for (DeviceData d : home.mListDevice) {
                    if (d.getDeviceDetail() == null || d.getLockList() == null) {
                        return false;
                    }
                }
                // The size is checked last, so a list that is complete but still short of the
                // expected count also keeps waiting; with gateways = 0 an empty list passes at
                // once.
                return home.mListDevice.size() == gateways;
            }
        });
        return home;
    }

    private static Bitmap qrPicture(String text) throws Exception {
        // Set modules become opaque black and clear ones opaque white, written row by row: pixel
        // (x, y) goes to index y * width + x, so on the 200-wide matrix (3, 2) lands at 403.
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        // ARGB_8888 keeps the full alpha, so the opaque colours are stored exactly as written.
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        b.setPixels(pixels, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
        return b;
    }

    /** taps the title's scan icon, lets the camera (its stand-in) take the picture and hands the scanner's answer to the home tab */
    private static void scan(HomeFragment home, Bitmap picture) throws Exception {
        // The picture is written to a temporary PNG, and its path is set in the camera.picture
        // system property before anything is tapped, so the path is already in place when the
        // camera intent is answered.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the saved pixels.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.picture", file.getPath());
        Activity main = home.getActivity();
        home.getView().findViewById(R.id.ll_left).performClick();
        // Taking this intent removes it from the started queue, and the same object is passed back
        // at the end so the result is routed to the request that started the scanner.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The camera intent is resolved through the package manager, and whichever activity
        // answers it is built by class name, so no camera class is named in this test.
        ActivityInfo app = main.getPackageManager().resolveActivity(camera, 0).activityInfo;
        // A copy of the camera intent launches that activity, leaving the intent handed to
        // receiveResult below unchanged.
        ActivityController<?> taken = Robolectric.buildActivity(Class.forName(app.name).asSubclass(Activity.class), new Intent(camera)).setup();
        // The camera activity's result code and data are delivered to CaptureActivity's result
        // handler.
        shadowOf(capture).receiveResult(camera, shadowOf(taken.get()).getResultCode(), shadowOf(taken.get()).getResultIntent());
        // CaptureActivity must already be finishing here, which shows it has set the result that
        // is forwarded to MainActivity next.
        assertTrue(capture.isFinishing());
        shadowOf(main).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void bindByScanningAGatewayQrCodeNamesItAndReloads() throws Exception {
        // In the unshared data, home(1) expects exactly one gateway to be listed before anything
        // is scanned.
        startCloud(false);
        // Both permissions are granted up front, so neither is missing when the scan flow runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        final HomeFragment home = home(1);

        // A blank 200x200 bitmap holds no code, so the scanner's error toast is expected.
        scan(home, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        waitToast("解析二维码失败");

        scan(home, qrPicture("QR-GW0002"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait covers the name as well as the count, because the second row can be
                // listed before its name is set.
                return home.mListDevice.size() == 2 && !home.mListDevice.get(1).getNickName().isEmpty();
            }
        });
        // The expected name is built with the same DateUtil pattern, for example the prefix
        // followed by a yyyy-MM-dd date string.
        String name = "网关-" + DateUtil.getStringDate("yyyy-MM-dd");
        assertEquals(name, CloudServer.device("GW0002").getString("nickName"));
        assertEquals(name, home.mListDevice.get(1).getNickName());
    }

    @Test
    public void shareShowsTheGatewaysQrKeyAsAQrImage() throws Exception {
        startCloud(false);
        HomeFragment home = home(1);
        // The share icon of row 0 is the first gateway's.
        rowView(home.rvListDevice, 0, R.id.im_share).performClick();
        Intent share = shadowOf(home.getActivity()).getNextStartedActivity();
        final QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, share).setup().get();
        // The drawable is polled for because the image does not appear during setup().
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.ivQrcode.getDrawable() != null;
            }
        });
        assertEquals("Living room gateway", ((TextView) qr.findViewById(R.id.tv_title)).getText().toString());
        // shown on a white screen, the black-on-transparent image reads as the key the cloud saved
        Bitmap image = ((BitmapDrawable) qr.ivQrcode.getDrawable()).getBitmap();
        Bitmap onScreen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // getPixel returns 0 only for a fully transparent black pixel; those become opaque
                // white, and every other pixel is copied unchanged.
                onScreen.setPixel(x, y, image.getPixel(x, y) == 0 ? 0xffffffff : image.getPixel(x, y));
            }
        }
        // The image is decoded with CaptureActivity's own decoder, the same code that reads
        // scanned pictures.
        String key = CaptureActivity.decode(onScreen);
        assertNotNull(key);
        // The key must carry the QR- prefix yet differ from the unbound office gateway's code used
        // in the scan test.
        assertTrue(key.startsWith("QR-") && !key.equals("QR-GW0002"));
    }

    @Test
    public void unbindRemovesTheRow() throws Exception {
        startCloud(false);
        final HomeFragment home = home(1);
        rowView(home.rvListDevice, 0, R.id.im_delete).performClick();
        waitToast("网关已解绑");
        assertEquals(0, home.mListDevice.size());
        // Besides the row disappearing, the server's users map for GW0001 must no longer hold
        // account 10001.
        assertFalse(CloudServer.device("GW0001").getJSONObject("users").containsKey("10001"));
    }

    @Test
    public void detailShowsTheGatewayAndRenameRefusesAnEmptyName() throws Exception {
        startCloud(false);
        HomeFragment home = home(1);
        rowView(home.rvListDevice, 0, R.id.ll_content).performClick();
        // The detail screen is started for a result, and its intent is kept so the rename result
        // can be routed back to it later.
        Intent detailIntent = shadowOf(home.getActivity()).getNextStartedActivityForResult().intent;
        final DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, detailIntent).setup().get();
        assertEquals("Living room gateway", detail.tvDeviceName.getText().toString());
        assertEquals("2026-11-02 10:15:00", detail.tvTimeAdd.getText().toString());
        assertEquals("管理员", detail.tvManagerDesc.getText().toString());
        // The sub-device count shows 2 for the seed gateway.
        assertEquals("2", detail.tvLockNum.getText().toString());

        detail.findViewById(R.id.ll_right).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class, editIntent).setup().get();
        // An empty name is refused with a toast and the edit screen stays open.
        edit.etName.setText("");
        edit.findViewById(R.id.ll_right).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.etName.setText("Hall gateway");
        edit.findViewById(R.id.ll_right).performClick();
        waitToast("修改成功");
        // The new name is returned in the "data" extra, and delivering that result to the detail
        // screen is what updates its name field.
        assertEquals("Hall gateway", shadowOf(edit).getResultIntent().getStringExtra("data"));
        assertEquals("Hall gateway", CloudServer.device("GW0001").getString("nickName"));
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Hall gateway", detail.tvDeviceName.getText().toString());
    }

    @Test
    public void familyGroupListsMembersSharesSwitchesGatewayAndRemovesAMember() throws Exception {
        // The shared variant gives the office gateway a name and a users map, so this account can
        // switch to it as a member.
        startCloud(true);
        final FamilyGroupActivity group = Robolectric.buildActivity(FamilyGroupActivity.class).setup().get();
        // The adapter is read by reflection because the test has no accessor for it.
        final Object adapter = ReflectionHelpers.getField(group, "adapter");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The first gateway has two member rows once its members have loaded.
                return rows(adapter).size() == 2;
            }
        });
        assertEquals("Living room gateway", ((TextView) group.findViewById(R.id.tv_title)).getText().toString());
        // The right-hand button is visible on the gateway this account manages; tapping it starts
        // QrCodeActivity for a result.
        assertEquals(View.VISIBLE, group.findViewById(R.id.ll_right).getVisibility());
        group.findViewById(R.id.ll_right).performClick();
        assertEquals(QrCodeActivity.class.getName(), shadowOf(group).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the manager removes the other member
        RecyclerView list = (RecyclerView) group.findViewById(R.id.rv_list_group);
        // Row 1 is the other member; only its delete icon is tapped.
        rowView(list, 1, R.id.im_delete).performClick();
        waitToast("已解绑该用户");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return rows(adapter).size() == 1;
            }
        });
        // The server's users map of GW0001 must lose 10002 as well as the row going away.
        assertFalse(CloudServer.device("GW0001").getJSONObject("users").containsKey("10002"));

        // the office gateway, where this account is a member only
        group.findViewById(R.id.tv_title).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item position 1 in the picker is the office gateway, whose members then replace the
        // list.
        picker.getListView().performItemClick(null, 1, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return rows(adapter).size() == 2;
            }
        });
        assertEquals("Office gateway", ((TextView) group.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Family Member", ((RelAccount) rows(adapter).get(0)).getName());
        // On the office gateway the right-hand button is INVISIBLE, not GONE, so the title bar
        // keeps its layout.
        assertEquals(View.INVISIBLE, group.findViewById(R.id.ll_right).getVisibility());
    }

    @Test
    public void userTabOpensTheServiceAndIntroPagesUnderTheirTitles() throws Exception {
        startCloud(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.im_menu_user).performClick();
        Fragment user = main.getSupportFragmentManager().findFragmentByTag("user");
        // titles, ids and pages are parallel arrays: index i gives the tapped view, the activity
        // it must start and the title that activity must show.
        String[] titles = {"咨询服务", "产品简介"};
        int[] ids = {R.id.tv_service, R.id.tv_jianjie};
        Class<?>[] pages = {ZxServiceActivity.class, JianjieActivity.class};
        for (int i = 0; i < 2; i++) {
            // each tap is a frame of its own (ButterKnife ignores a second click in one frame)
            shadowOf(Looper.getMainLooper()).idle();
            user.getView().findViewById(ids[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(pages[i].getName(), page.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), page).setup().get();
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        }
        // After both taps no further activity may have been started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
