/*
 * Stand-in for the sign-in SDK's UI service. No screen is shown: showLogin asks the sign-in server
 * to open the session of the configured account; updateProfile asks it to change the display name
 * of the session's account (POST <server>/openaccount/updateProfile "sessionId=..&displayName=.."),
 * then the open session's.
 */
package com.alibaba.sdk.android.openaccount.ui;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

public class OpenAccountUIService {

    public OpenAccountUIService() {
    }

    public void showLogin(Context context, final LoginCallback callback) {
        final OpenAccountSession session = OpenAccountSDK.session();
        String userId = System.getProperty(OpenAccountSDK.USER_ID_PROPERTY);
        ask("/openaccount/login", "userId=" + encode(userId), session, new Reply() {
            @Override
            public void ok(JSONObject reply) throws Exception {
                session.open(reply.getString("sessionId"));
            }
        }, callback);
    }

    public void updateProfile(Context context, final Map<String, Object> params, final LoginCallback callback) {
        final OpenAccountSession session = OpenAccountSDK.session();
        final String displayName = params == null || params.get("displayName") == null ? null : String.valueOf(params.get("displayName"));
        ask("/openaccount/updateProfile", "sessionId=" + encode(session.getSessionId()) + (displayName == null ? "" : "&displayName=" + encode(displayName)),
                session, new Reply() {
                    @Override
                    public void ok(JSONObject reply) {
                        if (displayName != null) {
                            session.setDisplayName(displayName);
                        }
                    }
                }, callback);
    }

    /** what a request does to the session when the sign-in server answers code 100 */
    private interface Reply {
        void ok(JSONObject reply) throws Exception;
    }

    /** POSTs the form to the sign-in server in the background, then tells the callback on the main thread. */
    private static void ask(final String path, final String form, final OpenAccountSession session, final Reply reply, final LoginCallback callback) {
        OpenAccountSDK.runInBackground(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    JSONObject answer = OpenAccountSDK.post(path, form);
                    code = answer.optInt("code");
                    msg = answer.optString("message");
                    if (code == 100) {
                        reply.ok(answer);
                    }
                } catch (Exception e) {
                    code = OpenAccountSDK.CODE_NETWORK_ERROR;
                    msg = String.valueOf(e.getMessage());
                }
                final int fCode = code;
                final String fMsg = msg;
                OpenAccountSDK.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (fCode == 100) {
                            callback.onSuccess(session);
                        } else {
                            callback.onFailure(fCode, fMsg);
                        }
                    }
                });
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
