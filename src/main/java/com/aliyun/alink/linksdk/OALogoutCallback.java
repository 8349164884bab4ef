/*
 * Handles the result of an OpenAccount logout. Success moves on to
 * OALoginBusiness.logoutAliAuthIfNeed with the stored context and callback. Failure retries the
 * logout once through the OauthService found in Pluto, and OALogoutFallbackCallback handles the
 * retry's result.
 */
package com.aliyun.alink.linksdk;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.pluto.Pluto;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class OALogoutCallback implements LogoutCallback {

    final OALoginBusiness business;
    final Context context;
    final IAlinkLoginCallback callback;

    public OALogoutCallback(OALoginBusiness business, Context context, IAlinkLoginCallback callback) {
        this.business = business;
        this.context = context;
        this.callback = callback;
    }

    @Override

    public void onSuccess() {
        // if logout success, call AliAuthService
        business.logoutAliAuthIfNeed(this.context, this.callback);
    }

    @Override
    public void onFailure(int code, String msg) {
        // When the service is found, the first failure's code and message are discarded and only
        // the retry's outcome is reported.
        OauthService oauthService = Pluto.DEFAULT_INSTANCE.getBean(OauthService.class);
        if (null != oauthService) {
            // if logout failed, retry
            oauthService.logout(null, new OALogoutFallbackCallback(this));
        } else {
            // Without the service, the original failure goes to the callback if one was given.
            if (callback != null) {

                callback.onFailure(code, msg);
            }
        }
    }
}
