/*
 * Receives the retried OpenAccount logout started by OALogoutCallback, reusing that callback's
 * business, context and callback.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;

class OALogoutFallbackCallback implements LogoutCallback {
    final OALogoutCallback outer;

    OALogoutFallbackCallback(OALogoutCallback outer) {
        this.outer = outer;
    }

    @Override

    public void onSuccess() {
        // A successful retry continues exactly as a first-time success would.
        outer.business.logoutAliAuthIfNeed(outer.context, outer.callback);
    }

    @Override
    public void onFailure(int code, String msg) {
        // There is no further retry. A second failure is reported with the retry's own code and
        // message.
        if (outer.callback != null) {

            outer.callback.onFailure(code, msg);
        }
    }
}
