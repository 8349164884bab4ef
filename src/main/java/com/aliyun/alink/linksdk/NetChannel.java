/*
 * Transport that sends request parameters with auth info and reports through a ResponseCallback.
 */
package com.aliyun.alink.linksdk;

public interface NetChannel {

    public void send(AuthInfo auth, RequestParams params, ResponseCallback callback);
    
}
