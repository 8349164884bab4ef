/*
 * Drives sign-in, sign-out, session refresh and a persistent request through the
 * AlinkLoginBusiness singleton, with CloudServer and WsfServer started in setUp. Each test gets
 * its outcome from an AtomicReference that a callback fills, and compares it with what await
 * returns for that reference. The shared callback stores "ok" on success and the integer code on
 * failure, so one assertion covers either outcome. setUp closes any open OpenAccountSDK session,
 * so every test starts signed out even though the singleton keeps its state between tests.
 */
package com.aliyun.alink.business.login;


import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudServer;
import standin.wsf.WsfServer;

import static com.dalnotra.DalnotraSmart.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sign-in through AlinkLoginBusiness and the adaptor the Application installs, against the stand-in sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class AlinkLoginBusinessTest {

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        // the channel stand-in answers the logout's unbind at once, so it can't end in a later test's session
        WsfServer.start();
        // The singleton's session survives from one test to the next, so it is closed here;
        // without this, loginFailsWithoutTheSignInServer could see an earlier sign-in and isLogin
        // would be true.
        OpenAccountSDK.session().close();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    @Test
    public void loginOpensTheSession() throws Exception {
        assertEquals("ok", await(login()));
        assertTrue(AlinkLoginBusiness.getInstance().isLogin());
        assertEquals("10001", AlinkLoginBusiness.getInstance().getUserID());
        assertNotNull(AlinkLoginBusiness.getInstance().getSessionID());
    }

    @Test
    public void loginFailsWithoutTheSignInServer() throws Exception {
        // With the server stopped before login, the sign-in request gets no reply, and the
        // callback is expected to receive CODE_NETWORK_ERROR through onFailure.
        CloudServer.stop();
        assertEquals(OpenAccountSDK.CODE_NETWORK_ERROR, await(login()));
        assertFalse(AlinkLoginBusiness.getInstance().isLogin());
    }

    @Test
    public void logoutCallsBackWithoutAMemberSession() throws Exception {
        assertEquals("ok", await(login()));
        final AtomicReference<Object> result = new AtomicReference<>();
        // The first argument is null here, as it is in login; the test checks that logout still
        // reaches onSuccess and leaves isLogin false.
        AlinkLoginBusiness.getInstance().logout(null, callback(result));
        assertEquals("ok", await(result));
        assertFalse(AlinkLoginBusiness.getInstance().isLogin());
    }

    @Test
    public void persistentRequestWithoutLoginFailsInsteadOfThrowing() {
        final AtomicReference<Object> result = new AtomicReference<>();
        // the logout's channel unbind is such a request, sent after the session is closed
        AlinkSenderHelper.getInstance().asyncSend(new PersistentRequest(), new IOnCallListener() {
            @Override
            public void onSuccess(ARequest request, AResponse response) {
                result.set(response);
            }

            @Override
            public void onFailed(ARequest request, AError error) {
                result.set(error);
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        });
        // The result is read with no waiting, so the test passes only if the listener runs before
        // asyncSend returns and delivers an AError with code 4001.
        assertEquals(4001, ((AError) result.get()).getCode());
    }

    /**
     * Starts a sign-in and returns the reference its callback will fill, leaving the caller to
     * decide whether to wait on it.
     */
    private static AtomicReference<Object> login() {
        AtomicReference<Object> result = new AtomicReference<>();
        AlinkLoginBusiness.getInstance().login(null, callback(result));
        return result;
    }

    /**
     * Success stores the String "ok" and failure stores the boxed int code, so a single
     * assertEquals can check for "ok" or for a code such as -1.
     */
    private static IAlinkLoginCallback callback(final AtomicReference<Object> result) {
        return new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(int code, String message) {
                result.set(code);
            }
        };
    }

    @Test
    public void sessionRefreshThatMayNotShowTheLoginFailsWithoutASession() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        // No session is open, because setUp closed it; a refresh in the AUTO_REFRESH_SESSION mode
        // is expected to fail with code -1 rather than go on to sign-in.
        AlinkLoginBusiness.getInstance().refreshSession(null, IAlinkLoginAdaptor.AUTO_REFRESH_SESSION, callback(result));
        assertEquals(-1, await(result));
    }
}
