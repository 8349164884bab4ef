/*
 * Forwards an AliAuth logout outcome to an optional IAlinkLoginCallback. Unlike the OpenAccount
 * path there is no retry or follow-up logout step, and a null callback drops both results.
 */
package com.aliyun.alink.linksdk;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.aliyun.alink.business.account.TaobaoLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class TaobaoLogoutCallback implements LogoutCallback {

    final TaobaoLoginBusiness business;
    final IAlinkLoginCallback callback;

    public TaobaoLogoutCallback(TaobaoLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        if (this.callback != null) {
            this.callback.onFailure(code, msg);
        }
    }
}
