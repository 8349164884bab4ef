/*
 * Forwards open-account login results to an IAlinkLoginCallback. Success is passed on without the
 * session, and failure with its code and message. Both calls are skipped when no callback was
 * given. Nothing here changes the thread, so the callback runs wherever the login SDK calls in.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

public class LoginCallbackAdapter implements LoginCallback {

    final OALoginBusiness       business;
    final IAlinkLoginCallback   callback;

    public LoginCallbackAdapter(OALoginBusiness business, IAlinkLoginCallback callback){
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess(OpenAccountSession session) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }
}
