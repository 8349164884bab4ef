/*
 * Relays a session becoming effective or invalid to a SessionCallback, which must be non-null
 * since both relays call it without a check. A need-login event is ignored, and the
 * DownStreamBusiness is only kept in a field.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.downstream.DownStreamBusiness;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.INetSessionStateListener;

public class SessionStateAdapter implements INetSessionStateListener {

    final DownStreamBusiness business;
    final SessionCallback callback;

    public SessionStateAdapter(DownStreamBusiness business , SessionCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onNeedLogin() {

    }

    @Override
    public void onSessionEffective() {

        callback.onSessionEffective();
    }

    @Override
    public void onSessionInvalid() {

        callback.onSessionInvalid();

    }
}
