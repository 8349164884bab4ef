/*
 * Notified when the network connection drops; NO_OP serves callers needing no reaction.
 */
package com.aliyun.alink.linksdk;

public interface DisconnectCallback {

    /**
     * 网络连接断开
     */
    void onDisconnect();

    DisconnectCallback NO_OP  = new NoopDisconnectCallback();
}
