/*
 * A gateway reply as fastjson reads it: the API and version, and the business result in data.
 * It succeeded when the business code is 1000.
 */
package com.aliyun.alink.business.mtop;

public class MTopResponse {
    public String api;
    public String v;
    public MTopResponseData data;
    public Object reqContext;
    public Object originalMtopResponse;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public MTopResponseData getData() {
        return data;
    }

    public boolean isSuccess() {
        return data != null && "1000".equals(data.code);
    }
}
