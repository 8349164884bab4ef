/*
 * Forwards an AliAuth logout result straight to the IAlinkLoginCallback, with the failure code and
 * message unchanged. Unlike the OpenAccount callbacks it does no null check, so a callback must be
 * supplied.
 */
package com.aliyun.alink.linksdk;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class AliAuthLogoutCallback implements LogoutCallback {

    final OALoginBusiness business;
    final IAlinkLoginCallback callback;

    public AliAuthLogoutCallback(OALoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onFailure(int code, String msg) {
        callback.onFailure(code, msg);
    }
}
