/* Stand-in for the Taobao member SDK's login service: no Taobao account, so no session. */
package com.ali.auth.third.login;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;

public class LoginService {
    public static final int CODE_NO_ACCOUNT = 10004;

    public Session getSession() {
        return null;
    }

    public boolean checkSessionValid() {
        return false;
    }

    public void auth(LoginCallback callback) {
        callback.onFailure(CODE_NO_ACCOUNT, "no Taobao account");
    }

    public void logout(LogoutCallback callback) {
        callback.onSuccess();
    }
}
