/*
 * Single completion hook that a NetChannel calls with the final TransitoryResponse, whether it
 * holds a success or an error.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public interface ResponseCallback {
    public void onResponse(TransitoryResponse response);
}
