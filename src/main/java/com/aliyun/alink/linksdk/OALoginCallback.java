/*
 * Adapts an OpenAccount LoginCallback to IAlinkLoginCallback, forwarding the outcome only when a
 * callback was given.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class OALoginCallback implements LoginCallback {
    final OALoginBusiness business;
    final IAlinkLoginCallback callback;

    public OALoginCallback(OALoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override

    public void onSuccess(OpenAccountSession session) {

        // The OpenAccount session is not passed on, so the callback only learns that login
        // succeeded.
        if (callback != null) {

            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String msg) {

        // Code and message reach the callback unchanged. With a null callback the failure is
        // dropped.
        if (callback != null) {

            callback.onFailure(code, msg);
        }
    }
}
