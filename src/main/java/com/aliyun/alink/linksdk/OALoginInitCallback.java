/*
 * Passes the OpenAccount init result first to the given IAlinkLoginCallback, then to
 * OALoginBusiness.initCallback when one is set.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.callback.InitResultCallback;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class OALoginInitCallback implements InitResultCallback {
    final OALoginBusiness business;
    final IAlinkLoginCallback callback;

    public OALoginInitCallback(OALoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override

    public void onSuccess() {

        // The per-call callback is always told first and must not be null. initCallback is
        // optional.
        callback.onSuccess();
        if (business.initCallback != null) {

            business.initCallback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String msg) {

        // The failure code and message go unchanged to both receivers.
        callback.onFailure(code, msg);
        if (business.initCallback != null) {

            business.initCallback.onFailure(code, msg);
        }
    }
}
