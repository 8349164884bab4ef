/*
 * The response of a request: a single untyped data object that callers cast.
 */
package com.aliyun.alink.sdk.net.anet.api;

public class AResponse {
    public Object data;
}
