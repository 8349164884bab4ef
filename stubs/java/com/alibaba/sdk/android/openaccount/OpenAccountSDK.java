/*
 * Stand-in for the sign-in SDK (the vendor SDK is served by no registry). It keeps one session for
 * the account given by the system properties USER_ID_PROPERTY, MOBILE_PROPERTY and
 * DISPLAY_NAME_PROPERTY (read when the session is first needed). Login and logout ask the sign-in
 * server at SERVER_PROPERTY (default on this machine; the stand-in cloud serves it) to open or
 * close the session: POST <server>/openaccount/login "userId=.." -> {"code":100,"sessionId":".."},
 * POST <server>/openaccount/logout "sessionId=..". Callbacks run on the main thread.
 */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.openaccount.callback.InitResultCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenAccountSDK {
    public static final String SERVER_PROPERTY = "openaccount.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:30080";
    public static final String USER_ID_PROPERTY = "openaccount.userId";
    public static final String MOBILE_PROPERTY = "openaccount.mobile";
    public static final String DISPLAY_NAME_PROPERTY = "openaccount.displayName";
    /** code given when the sign-in server can't be reached */
    public static final int CODE_NETWORK_ERROR = 10;

    static final ExecutorService executor = Executors.newSingleThreadExecutor();
    static Handler mainHandler;
    static Context context;
    static boolean debug;
    private static OpenAccountSession session;
    private static String sessionUserId;

    private static final OpenAccountService accountService = new OpenAccountService();
    private static final OpenAccountSessionService sessionService = new OpenAccountSessionService();
    private static final OpenAccountUIService uiService = new OpenAccountUIService();

    public static void turnOnDebug() {
        debug = true;
    }

    public static void asyncInit(Context context, final InitResultCallback callback) {
        OpenAccountSDK.context = context.getApplicationContext();
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == OpenAccountService.class) {
            return (T) accountService;
        } else if (clazz == OpenAccountSessionService.class) {
            return (T) sessionService;
        } else if (clazz == OpenAccountUIService.class) {
            return (T) uiService;
        }
        return null;
    }

    /** The one session; while logged out it follows the account settings when they name another user. */
    public static synchronized OpenAccountSession session() {
        String userId = System.getProperty(USER_ID_PROPERTY);
        if (session == null || (!session.isLogin() && userId != null && !userId.equals(sessionUserId))) {
            sessionUserId = userId;
            session = new OpenAccountSession(userId, System.getProperty(MOBILE_PROPERTY), System.getProperty(DISPLAY_NAME_PROPERTY));
        }
        return session;
    }

    public static void postToMain(Runnable runnable) {
        synchronized (OpenAccountSDK.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        executor.submit(runnable);
    }

    /** POSTs a form to the sign-in server and returns its JSON reply. */
    public static JSONObject post(String path, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            return new JSONObject(new String(body.toByteArray(), "UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException("bad reply from the sign-in server", e);
        } finally {
            conn.disconnect();
        }
    }
}
