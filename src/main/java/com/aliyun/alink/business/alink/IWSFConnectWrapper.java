/*
 * Callback contract for an ARequest's outcome: success with its AResponse, failure with a message,
 * or bad network, plus a needUISafety flag.
 */
package com.aliyun.alink.business.alink;

import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;

public interface IWSFConnectWrapper {
    boolean needUISafety();
    void onSuccess(ARequest request, AResponse response);
    void onFailed(ARequest request, String errorMessage);
    void onBadNetwork(ARequest request);
}
