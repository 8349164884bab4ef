/*
 * Channel for type 2: drops every request and never calls the callback.
 */
package com.aliyun.alink.linksdk;

public class NoopNetChannel implements NetChannel {

    @Override
    public void send(AuthInfo auth, RequestParams params, ResponseCallback callback) {
    }

}
