package com.aliyun.alink.sdk.bone.plugins;

import static com.aliyun.alink.sdk.jsbridge.RecordingBridge.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudServer;

/** BoneRequest and BoneUserAccount as JS calls them, against the stand-in cloud, signed in. */
@RunWith(RobolectricTestRunner.class)
public class BoneCloudPluginsTest {
    BoneBridgeNative bridge;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        AppTestSupport.login();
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
    public void sendAndSendMtopCarryTheVersionJsGives() throws Exception {
        // a gateway on loopback that records the api and version of each request
        final List<String> seen = new ArrayList<>();
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/gw", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                seen.add(query.replaceAll("(^|.*&)api=([^&]*).*&?v=([^&]*).*", "$2 $3"));
                byte[] body = "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"code\":\"1000\",\"data\":{\"ok\":true}}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        gateway.start();
        String cloud = System.getProperty("mtopsdk.gateway");
        System.setProperty("mtopsdk.gateway", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/gw");
        try {
            call(bridge, "BoneRequest", "send", "mtop.alink.a.b", new JSONObject(), new JSONObject("{\"a\":1}"),
                    new JSONObject("{\"v\":\"2.0\"}"));
            RecordingBridge.Result r = call(bridge, "BoneRequest", "sendMtop", "mtop.openalink.c.d", new JSONObject(),
                    new JSONObject("{\"v\":\"3.0\"}"));
            assertTrue(r.success.getBoolean("ok"));
        } finally {
            System.setProperty("mtopsdk.gateway", cloud);
            gateway.stop(0);
        }
        assertEquals(Arrays.asList("mtop.openalink.a.b 2.0", "mtop.openalink.c.d 3.0"), seen);
    }

    @Test
    public void requestArgumentErrors() throws Exception {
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
        assertEquals("", info.getString("auid"));
        assertEquals(true, call(bridge, "BoneUserAccount", "logout").success.getBoolean("result"));
        for (int i = 0; i < 100 && AlinkLoginBusiness.getInstance().isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(false, call(bridge, "BoneUserAccount", "isLogin").success.getBoolean("result"));
        assertEquals(true, call(bridge, "BoneUserAccount", "login").success.getBoolean("result"));
    }
}
