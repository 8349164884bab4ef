/*
 * Sends real NetManager.request calls to a CloudServer running locally, after a fresh login in
 * setUp, and checks which value reaches the callback: MTopResponseData on success, AError on
 * failure. The failure tests pin the mapping from each outcome to an AError code plus the business
 * code kept in the raw response. An unknown device gives 4103 and 4004, a locally closed session
 * gives 4001 and 106, a session the cloud dropped gives 4001 and 104, and a stopped server gives
 * 4101 and 103.
 */
package com.dalnotra.DalnotraSmart.alibaba;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.dalnotra.DalnotraSmart.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.cloud.CloudServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.request;
import static org.junit.Assert.assertEquals;

/** The app's cloud request path (NetManager → ALinkBusinessEx → AlinkSenderHelper → MtopNet → mtopsdk) against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        AppTestSupport.login();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void requestReachesTheCloudAndItsReplyTheCallback() throws Exception {
        // A null params map is sent as it is. The reply's data is round-tripped through JSON, so
        // it can be read as an array whatever type the parser gave it.
        Object result = request("mtop.openalink.app.core.devices.getbyuser", null);
        JSONArray gateways = JSON.parseArray(JSON.toJSONString(((MTopResponseData) result).data));
        // The default cloud data holds exactly one gateway, and it is online.
        assertEquals(1, gateways.size());
        assertEquals("Living room gateway", gateways.getJSONObject(0).getString("nickName"));
        assertEquals("on", gateways.getJSONObject(0).getJSONObject("onlineState").getString("value"));
    }

    @Test
    public void businessCodeOtherThan1000IsAFailure() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", "NO_SUCH_DEVICE");
        AError error = (AError) request("mtop.openalink.app.core.device.getdetail", params);
        assertEquals(4103, error.getCode());
        // The AError keeps the raw MTopResponse, whose data.code is the cloud's business code and
        // is separate from the AError code.
        assertEquals("4004", ((MTopResponse) error.getOriginResponseObject()).data.code);
    }

    @Test
    public void notLoggedInFailsAtOnce() throws Exception {
        // Closing the session only on the app's side gives the not-logged-in case, and the request
        // fails before anything is sent.
        OpenAccountSDK.session().close();
        AError error = (AError) request("mtop.openalink.app.core.devices.getbyuser", null);
        assertEquals(4001, error.getCode());
        assertEquals("106", ((MTopResponse) error.getOriginResponseObject()).data.code);
    }

    @Test
    public void sessionTheCloudDroppedFailsAsInvalidSession() throws Exception {
        // The logout happens only on the cloud, so the app keeps sending a session id the cloud no
        // longer knows.
        OpenAccountSDK.post("/openaccount/logout", "sessionId=" + AlinkLoginBusiness.getInstance().getSessionID());
        AError error = (AError) request("mtop.openalink.app.core.devices.getbyuser", null);
        assertEquals(4001, error.getCode());
        assertEquals("104", ((MTopResponse) error.getOriginResponseObject()).data.code);

        // two minutes after the last token registration, the same failure refreshes the token,
        // which the cloud refuses too
        AlinkSenderHelper.getInstance().refreshTokenTime -= 120000;
        // The same dropped session fails again, and this time the toast shows that the token
        // refresh was refused as well.
        error = (AError) request("mtop.openalink.app.core.devices.getbyuser", null);
        assertEquals(4001, error.getCode());
        assertEquals("请求失败: code:4001,message:刷新IoTToken失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConnectionIsANetworkError() throws Exception {
        // This first request runs while the server is up, so the next one fails only because the
        // server was stopped between them.
        request("mtop.openalink.app.core.devices.getbyuser", null);
        CloudServer.stop();
        AError error = (AError) request("mtop.openalink.app.core.devices.getbyuser", null);
        assertEquals(4101, error.getCode());
        assertEquals("103", ((MTopResponse) error.getOriginResponseObject()).data.code);
    }
}
