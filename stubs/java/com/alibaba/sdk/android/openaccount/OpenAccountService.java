/* Stand-in for the sign-in SDK's account service: the session, and logout through the sign-in server. */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import org.json.JSONObject;

import java.net.URLEncoder;

public class OpenAccountService {

    OpenAccountService() {
    }

    public OpenAccountSession getSession() {
        return OpenAccountSDK.session();
    }

    public void logout(Context context, final LogoutCallback callback) {
        final OpenAccountSession session = OpenAccountSDK.session();
        OpenAccountSDK.runInBackground(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    String sid = session.getSessionId();
                    JSONObject reply = OpenAccountSDK.post("/openaccount/logout", "sessionId=" + URLEncoder.encode(sid == null ? "" : sid, "UTF-8"));
                    code = reply.optInt("code");
                    msg = reply.optString("message");
                } catch (Exception e) {
                    code = OpenAccountSDK.CODE_NETWORK_ERROR;
                    msg = String.valueOf(e.getMessage());
                }
                final int fCode = code;
                final String fMsg = msg;
                if (code == 100) {
                    session.close();
                }
                OpenAccountSDK.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (fCode == 100) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(fCode, fMsg);
                        }
                    }
                });
            }
        });
    }
}
