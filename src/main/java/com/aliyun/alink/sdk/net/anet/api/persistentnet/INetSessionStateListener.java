/*
 * Hears EventDispatcher session events 4, 5 and 6: login needed, session effective, and session
 * invalid.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface INetSessionStateListener {
    void onNeedLogin();

    void onSessionEffective();

    void onSessionInvalid();
}
