/*
 * Stores an HTTP call as a fixed set of values. The constructor reads the builder's fields once,
 * joins the path and the query, and the getters return what was stored. equals and hashCode
 * compare only the method, path, heads and body, so two requests that differ only in control tag
 * or controleable flag are still equal.
 */
package com.alibaba.wsf.client.android.http;

import com.alibaba.wsf.client.android.IRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP call built by {@link HttpRequestBuilder}; the path includes the query, if any. Equal
 * method, path, heads and body make equal requests.
 */
public class HttpRequest implements IRequest {

    private final String controleTag;

    private final String path;

    private final Map<String, String> heads;

    private final String method;

    private final Object body;

    private final boolean controleable;

    public HttpRequest(HttpRequestBuilder builder) {
        this.controleTag = builder.controleTag;
        // With path "/a" and query "x=1" the stored path is "/a?x=1"; a null query keeps "/a" with
        // no trailing "?".
        this.path = builder.query == null ? builder.path : builder.path + "?" + builder.query;
        // The new map holds copies of the builder's entries, so adding or removing heads in the
        // builder afterwards does not change this request.
        this.heads = new HashMap<String, String>(builder.heads);
        this.method = builder.method;
        this.body = builder.body;
        this.controleable = builder.controleable;
    }

    public Object getBody() {
        return body;
    }

    public String getHead(String key) {
        return heads.get(key);
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public boolean isControleable() {
        return controleable;
    }

    @Override
    public String getControleTag() {
        return controleTag;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the two consistent; null
        // fields hash as zero.
        return java.util.Arrays.hashCode(new Object[] { method, path, heads, body });
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof HttpRequest))
            return false;
        HttpRequest other = (HttpRequest) obj;
        return java.util.Arrays.equals(new Object[] { method, path, heads, body },
                new Object[] { other.method, other.path, other.heads, other.body });
    }
}
