package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

/**
 * Wraps a login callback so that on success it first calls notifyLoginChanged(false) on the login
 * business and then forwards to the wrapped callback; failure is forwarded with no notification.
 */
public class LoginChangedFalseCallback implements IAlinkLoginCallback {

    final AlinkLoginBusiness business;
    final IAlinkLoginCallback callback;

    public LoginChangedFalseCallback(final AlinkLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        business.notifyLoginChanged(false);
        // The wrapped callback is optional; when it is null, only the forwarding is skipped.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int errCode, String msg) {
        if (callback != null) {
            callback.onFailure(errCode, msg);
        }
    }
}
