/*
 * A failed request: the SDK's code and message, the server's own code, message and domain, and the
 * response object the failure came with.
 */
package com.aliyun.alink.sdk.net.anet.api;

/**
 * A plain holder filled through setters; every field is zero or null until it is set.
 */
public class AError {
    private int code;
    private String msg;
    /**
     * The default is zero when it is never set, so zero cannot be told apart from an unset code.
     */
    private int subCode;
    private String subMsg;
    private String subDomain;
    /**
     * Untyped, so callers cast it to whatever the transport produced.
     */
    private Object originResponseObject;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public Object getOriginResponseObject() {
        return originResponseObject;
    }

    public void setOriginResponseObject(Object originResponseObject) {
        this.originResponseObject = originResponseObject;
    }

    @Override
    public String toString() {
        // subDomain and originResponseObject are left out, so logged strings show neither the
        // domain nor the raw response.
        return "AError{code=" + code + ", msg=" + msg + ", subCode=" + subCode + ", subMsg=" + subMsg + "}";
    }
}
