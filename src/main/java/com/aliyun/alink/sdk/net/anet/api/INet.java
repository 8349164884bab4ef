/*
 * Sends a request asynchronously and returns its AConnect; retry resends an existing connection.
 */
package com.aliyun.alink.sdk.net.anet.api;

public interface INet {
    AConnect asyncSend(ARequest request, IOnCallListener listener);

    void retry(AConnect connect);
}
