/*
 * Implements IAlinkLoginCallback with empty bodies, so passing it as a callback discards both
 * outcomes.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class EmptyLoginCallback implements IAlinkLoginCallback {
    final OALoginBusiness business;

    public EmptyLoginCallback(OALoginBusiness business) {
        this.business = business;
    }

    @Override

    public void onSuccess() {}

    @Override
    public void onFailure(int code, String msg) {}
}
