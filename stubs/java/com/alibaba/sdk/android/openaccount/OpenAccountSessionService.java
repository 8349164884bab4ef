/* Stand-in for the sign-in SDK's session service: code 100 while the session is open, 10001 when it is not. */
package com.alibaba.sdk.android.openaccount;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.Result;

public class OpenAccountSessionService {
    public static final int CODE_NOT_LOGIN = 10001;

    OpenAccountSessionService() {
    }

    public Result<OpenAccountSession> refreshSession(boolean force) {
        OpenAccountSession session = OpenAccountSDK.session();
        return session.isLogin() ? new Result<>(100, null, session) : new Result<OpenAccountSession>(CODE_NOT_LOGIN, "not logged in", null);
    }

    public Result<String> getSessionId() {
        OpenAccountSession session = OpenAccountSDK.session();
        return session.isLogin() ? new Result<>(100, null, session.getSessionId()) : new Result<String>(CODE_NOT_LOGIN, "not logged in", null);
    }
}
