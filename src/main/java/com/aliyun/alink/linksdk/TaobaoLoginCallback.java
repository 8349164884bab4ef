/*
 * Forwards an AliAuth login outcome to an optional IAlinkLoginCallback.
 */
package com.aliyun.alink.linksdk;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.aliyun.alink.business.account.TaobaoLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class TaobaoLoginCallback implements LoginCallback {

    final TaobaoLoginBusiness business;
    final IAlinkLoginCallback callback;

    public TaobaoLoginCallback(TaobaoLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Session session) {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // Code and message pass unchanged. With no callback the failure is ignored.
        if (this.callback != null) {
            this.callback.onFailure(code, msg);
        }
    }
}
