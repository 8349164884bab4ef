/*
 * Passes the AliAuth init result first to the given IAlinkLoginCallback, then to
 * TaobaoLoginBusiness.initCallback when one is set, in the same way as OALoginInitCallback.
 */
package com.aliyun.alink.linksdk;

import com.ali.auth.third.core.callback.InitResultCallback;
import com.aliyun.alink.business.account.TaobaoLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class TaobaoInitCallback implements InitResultCallback {
    final TaobaoLoginBusiness business;
    final IAlinkLoginCallback callback;

    public TaobaoInitCallback(TaobaoLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // The per-call callback must not be null and is always told before initCallback.
        callback.onSuccess();
        if (this.business.initCallback != null) {
            this.business.initCallback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // The code and message pass unchanged to both receivers.
        callback.onFailure(code, msg);
        if (this.business.initCallback != null) {
            this.business.initCallback.onFailure(code, msg);
        }
    }
}
