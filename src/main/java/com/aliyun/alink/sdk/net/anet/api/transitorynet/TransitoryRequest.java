/*
 * Holds one request: a host, a method name, a params map, a string options map and an opaque
 * invoked-context object, all filled through setters before the request is handed on.
 */
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import com.aliyun.alink.sdk.net.anet.api.ARequest;

import java.util.HashMap;

public class TransitoryRequest extends ARequest {
    private String host;
    /**
     * Created empty, so getParams never returns null, and setParams refills this same map rather
     * than swapping it for the caller's.
     */
    private HashMap<String, Object> params = new HashMap<>();
    private HashMap<String, String> opts = new HashMap<>();
    private String method;
    private Object invokedContext;

    public void setHost(String host) {
        this.host = host;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setInvokedContext(Object invokedContext) {
        this.invokedContext = invokedContext;
    }

    public String getHost() {
        return this.host;
    }

    public String getMethod() {
        return this.method;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public HashMap<String, String> getOpts() {
        return opts;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void putOpts(String key, String value) {
        opts.put(key, value);
    }

    public void setParams(HashMap<String, Object> mparams) {
        params.clear();
        params.putAll(mparams);
    }

    public void setOpts(HashMap<String, String> mopts) {
        // Unlike setParams, keeps the caller's map itself, so later changes the caller makes show
        // through here, and a null argument leaves opts null.
        opts = mopts;
    }

    public Object getInvokedContext() {
        return invokedContext;
    }
}
