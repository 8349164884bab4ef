/*
 * Calls the BoneRequest and BoneUserAccount modules through BoneBridgeNative, with RecordingBridge
 * capturing each call's success, code or message. Every test runs against CloudServer after
 * AppTestSupport.login has signed in. The tests cover a request reaching the cloud, the argument
 * errors of send and sendMtop, and the account state before and after logout.
 */
package com.aliyun.alink.sdk.bone.plugins;

import static com.aliyun.alink.sdk.jsbridge.RecordingBridge.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.jsbridge.BoneBridgeNative;
import com.aliyun.alink.sdk.jsbridge.RecordingBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalnotra.DalnotraSmart.AppTestSupport;

import standin.cloud.CloudServer;

/** BoneRequest and BoneUserAccount as JS calls them, against the stand-in cloud, signed in. */
@RunWith(RobolectricTestRunner.class)
public class BoneCloudPluginsTest {
    BoneBridgeNative bridge;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        AppTestSupport.login();
        // A new bridge for each test means results recorded by one test never reach another.
        bridge = new BoneBridgeNative(RuntimeEnvironment.getApplication(), new RecordingBridge());
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void sendReachesTheCloud() throws Exception {
        // an mtop.alink.* method goes out under the open SDK's prefix
        RecordingBridge.Result r = call(bridge, "BoneRequest", "send", "mtop.alink.app.core.devices.getbyuser",
                new JSONObject(), new JSONObject("{\"appKey\":\"24963916\"}"), new JSONObject("{\"v\":\"1.0\"}"));
        assertEquals("Living room gateway", r.success.getJSONArray("data").getJSONObject(0).getString("nickName"));
    }

    @Test
    public void requestArgumentErrors() throws Exception {
        // Errors arrive as JSON strings: send puts its error in code (4301 here), and sendMtop
        // with these params puts it in message (4302).
        RecordingBridge.Result r = call(bridge, "BoneRequest", "send", "other.api", new JSONObject(),
                new JSONObject("{\"a\":1}"), new JSONObject("{\"v\":\"1.0\"}"));
        assertEquals("4301", new JSONObject(r.code).getString("code"));
        r = call(bridge, "BoneRequest", "sendMtop", "mtop.openalink.app.core.devices.getbyuser", new JSONObject(),
                new JSONObject("{\"x\":1}"));
        assertEquals("4302", new JSONObject(r.message).getString("code"));
    }

    @Test
    public void userAccount() throws Exception {
        assertEquals(true, call(bridge, "BoneUserAccount", "isLogin").success.getBoolean("result"));
        JSONObject info = call(bridge, "BoneUserAccount", "getAccountInfo").success;
        assertEquals("10001", info.getString("tbid"));
        // tbid carries the user id 10001 from sign-in, while auid is an empty string.
        assertEquals("", info.getString("auid"));
        assertEquals(true, call(bridge, "BoneUserAccount", "logout").success.getBoolean("result"));
        // logout finishes later, so the main looper is run in up to 100 rounds of about 20 ms
        // until isLogin turns false.
        for (int i = 0; i < 100 && AlinkLoginBusiness.getInstance().isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(false, call(bridge, "BoneUserAccount", "isLogin").success.getBoolean("result"));
        assertEquals(true, call(bridge, "BoneUserAccount", "login").success.getBoolean("result"));
    }
}
