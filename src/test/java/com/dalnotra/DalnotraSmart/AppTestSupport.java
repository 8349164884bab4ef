package com.dalnotra.DalnotraSmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.linksdk.IotTokenManager;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.dalnotra.DalnotraSmart.alibaba.NetManager;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.cloud.CloudServer;
import standin.wsf.WsfServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test plumbing for the app's screens: the main looper is run until the stand-in cloud's answers arrive. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The stand-in cloud's default data, to change before startCloud. */
    public static JSONObject cloudData() throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(CloudServer.DEFAULT_DATA)), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    /** Starts the stand-in cloud on the given data. */
    public static void startCloud(JSONObject data) throws IOException {
        File file = File.createTempFile("cloud", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        CloudServer.start(file);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the reference is set (10 s at most), and gives its value. */
    public static Object await(AtomicReference<Object> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no answer in 10 s", ref.get());
        return ref.get();
    }

    /** Waits for the toast among those shown since the last one waited for (later replies may toast over it). */
    public static void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
        ShadowToast.reset();
    }

    /** Waits for the activity to start another one, and gives that one's intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** @return the MTopResponseData given to onSuccess or the AError given to onFailed of a cloud call made through NetManager */
    public static Object request(String method, HashMap<String, Object> params) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        NetManager.request(method, params, new NetManager.NetCallback() {
            @Override
            public void onSuccess(MTopResponseData data) {
                result.set(data);
            }

            @Override
            public void onFailed(AError aError) {
                result.set(aError);
            }
        });
        return await(result);
    }

    /** Saves the scene (away or at home) as the scene tab does. */
    public static void saveScene(String scene) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dataKey", "SceneModel");
        params.put("dataString", scene);
        assertTrue(request("mtop.openalink.uc.privatedata.save", params) instanceof MTopResponseData);
    }

    /** The rows a list adapter holds. */
    public static <T> List<T> rows(Object adapter) {
        return ReflectionHelpers.getField(adapter, "mData");
    }

    /** the view id of the row at position (the row itself for 0), laid out */
    public static View rowView(RecyclerView rv, int position, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    /** Taps a view and runs the main looper, which lets ButterKnife take the next tap. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a view out at a phone's size, so a list binds its rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Logs the configured account in anew, as LoadingActivity does before MainActivity, and waits
     * for the IoT token its login registers. Every test signs in here. The channel stand-in runs
     * first, so the channel bind and a later logout's unbind (whose reply releases the IoT token
     * held then) end at once instead of retrying the connection for half a minute into a later
     * test's session. A token from a registration an earlier login started doesn't count.
     */
    public static void login() throws Exception {
        WsfServer.start();
        OpenAccountSDK.session().close();
        final AtomicReference<Object> token = new AtomicReference<>();
        IotTokenManager.IotTokenCallback tokenCallback = new IotTokenManager.IotTokenCallback() {
            @Override
            public void onSuccess(String iotToken) {
                token.set(iotToken);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // an earlier test's refresh may fail late: only this login's token counts
            }
        };
        IotTokenManager.setCallbackRegistered(tokenCallback, true);
        final AtomicReference<Object> done = new AtomicReference<>();
        AlinkLoginBusiness.getInstance().login(null, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                // this login's registration starts after this (on the login listeners' task)
                token.set(null);
                done.set(true);
            }

            @Override
            public void onFailure(int code, String message) {
                done.set(message);
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() != null && token.get() != null && !IotTokenManager.isRefreshing();
            }
        });
        IotTokenManager.setCallbackRegistered(tokenCallback, false);
        assertEquals(true, done.get());
        assertTrue(token.get() instanceof String);
    }
}
