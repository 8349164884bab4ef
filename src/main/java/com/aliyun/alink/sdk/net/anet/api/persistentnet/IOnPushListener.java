/*
 * Receives the pushed messages whose method field its filter accepts, through EventDispatcher.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

public interface IOnPushListener {
    void onCommand(String cmd);

    boolean filter(String pushTopic);
}
