/*
 * Forwards connection-loss events from the persistent network to a DisconnectCallback, which must
 * be non-null; connection-established events are ignored. The DownStreamBusiness is held alongside
 * it.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.downstream.DownStreamBusiness;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IConnectionStateListener;

public class ConnectionStateAdapter implements IConnectionStateListener {

    final DownStreamBusiness  business;
    final DisconnectCallback callback;

    public ConnectionStateAdapter(DownStreamBusiness business, DisconnectCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnect() {
        callback.onDisconnect();
    }
}
