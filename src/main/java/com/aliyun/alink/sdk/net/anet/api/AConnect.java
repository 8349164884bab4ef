/*
 * One request on its way: the request, its listener, the response once there is one, and where
 * it stands.
 */
package com.aliyun.alink.sdk.net.anet.api;

public class AConnect {
    public enum Status {
        waitingToSend, waitingToComplete, completed
    }

    public ARequest request;
    public AResponse response;
    public IOnCallListener listener;
    public Status status = Status.waitingToSend;

    public AConnect(ARequest request, IOnCallListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public ARequest getRequest() {
        return request;
    }

    public AResponse getResponse() {
        return response;
    }

    public IOnCallListener getListener() {
        return listener;
    }

    public Status getStatus() {
        return status;
    }
}
