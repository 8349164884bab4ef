/*
 * Hears persistent-channel connects and disconnects, which are EventDispatcher events 1 and 2.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface IConnectionStateListener {
    void onConnected();

    void onDisconnect();
}
