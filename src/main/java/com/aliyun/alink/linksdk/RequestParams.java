/*
 * Per-request bundle that wraps a TransitoryRequest with session id, user id and request id.
 * Method, params and opts are read from the wrapped request at call time, and each returns null
 * when there is no request. of() is the only way to set that request.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

import java.util.HashMap;

public class RequestParams {

    private TransitoryRequest       request;
    private String                  sessionId;
    private String                  userId;
    private String                  requestId;

    public void setSessionId(String sessionId){
        this.sessionId = sessionId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getSessionId(){
        return sessionId;
    }

    public String getUserId(){
        return userId;
    }

    public String getMethod() {
        return request != null ? request.getMethod() : null;
    }

    public HashMap<String, Object> getParams() {
        return request != null ? request.getParams() : null;
    }

    public void setRequestId(String requestId){
        this.requestId = requestId;
    }

    public HashMap<String, String> getOpts() {
        return request != null ? request.getOpts() : null;
    }


    /**
     * Session, user and request id start as null; MtopNet sets them right after creating the
     * bundle.
     */
    public static RequestParams of(TransitoryRequest request){
        RequestParams p = new RequestParams();

        p.request = request;

        return p;
    }

}
