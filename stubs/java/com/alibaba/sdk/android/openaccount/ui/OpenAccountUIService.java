/*
 * Stand-in for the sign-in SDK's UI service. No screen is shown: showLogin asks the sign-in server
 * to open the session of the configured account; updateProfile changes the display name of the
 * open session.
 */
package com.alibaba.sdk.android.openaccount.ui;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountSessionService;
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
        final String userId = System.getProperty(OpenAccountSDK.USER_ID_PROPERTY);
        OpenAccountSDK.runInBackground(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    JSONObject reply = OpenAccountSDK.post("/openaccount/login", "userId=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8"));
                    code = reply.optInt("code");
                    msg = reply.optString("message");
                    if (code == 100) {
                        session.open(reply.getString("sessionId"));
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

    public void updateProfile(Context context, final Map<String, Object> params, final LoginCallback callback) {
        final OpenAccountSession session = OpenAccountSDK.session();
        OpenAccountSDK.postToMain(new Runnable() {
            @Override
            public void run() {
                if (!session.isLogin()) {
                    callback.onFailure(OpenAccountSessionService.CODE_NOT_LOGIN, "not logged in");
                    return;
                }
                if (params != null && params.get("displayName") != null) {
                    session.setDisplayName(String.valueOf(params.get("displayName")));
                }
                callback.onSuccess(session);
            }
        });
    }
}
