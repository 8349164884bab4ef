/*
 * A fluent builder for HttpRequest. Each setter records a value and returns the builder, and build
 * passes the whole builder to the HttpRequest constructor. The nested subclasses fix the HTTP
 * method, and GETBuilder refuses a body.
 */
package com.alibaba.wsf.client.android.http;

import com.alibaba.wsf.client.android.IRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequestBuilder {

    String controleTag;

    String path;

    String query;

    /**
     * One value per header name, so calling head again with the same key replaces the earlier
     * value.
     */
    Map<String, String> heads = new HashMap<String, String>();

    String method;

    Object body;

    boolean controleable;

    public HttpRequestBuilder(String method) {
        super();
        this.method = method;
    }

    public HttpRequestBuilder controleTag(String controleTag) {
        this.controleTag = controleTag;
        return this;
    }

    public HttpRequestBuilder path(String path) {
        this.path = path;
        return this;
    }

    public HttpRequestBuilder query(String query) {
        this.query = query;
        return this;
    }

    /**
     * Also sets the Content-Type header. AliServiceHttpClient parses it as the body's media type,
     * and ResourceCacheHttpClient matches it to decide whether to cache.
     */
    public HttpRequestBuilder body(String contentType, Object body) {
        this.body = body;
        heads.put("Content-Type", contentType);
        return this;
    }

    public HttpRequestBuilder controleable(boolean controleable) {
        this.controleable = controleable;
        return this;
    }

    public HttpRequestBuilder head(String key, String value) {
        heads.put(key, value);
        return this;
    }

    public IRequest build() {
        return new HttpRequest(this);
    }

    public static class PUTBuilder extends HttpRequestBuilder {

        public PUTBuilder() {
            super("PUT");
        }

    }

    public static class POSTBuilder extends HttpRequestBuilder {

        public POSTBuilder() {
            super("POST");
        }

    }

    public static class GETBuilder extends HttpRequestBuilder {

        public GETBuilder() {
            super("GET");
        }

        @Override
        public HttpRequestBuilder body(String contentType, Object body) {
            // Rejecting the body here also means a GET never gets a Content-Type header from this
            // builder.
            throw new UnsupportedOperationException("Get method could not set body ");
        }

    }
}
