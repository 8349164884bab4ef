/*
 * Receives one request's success or error; needUISafety tells the sender how to deliver callbacks.
 */
package com.aliyun.alink.sdk.net.anet.api;

public interface IOnCallListener {
    void onSuccess(ARequest request, AResponse response);

    void onFailed(ARequest request, AError error);

    boolean needUISafety();
}
