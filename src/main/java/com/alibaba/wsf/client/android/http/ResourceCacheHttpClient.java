/*
 * Wraps an AliServiceHttpClient and caches synchronous results for chosen content types. A request
 * whose Content-Type header is in the configured list is looked up in a Cache keyed by the
 * request. On a miss, the Loader runs the real request through the wrapped client. All other
 * synchronous requests, and every asynchronous one, go straight to the wrapped client.
 */
package com.alibaba.wsf.client.android.http;

import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.IRequest;
import com.alibaba.wsf.client.android.cache.Cache;
import com.alibaba.wsf.client.android.cache.DefaultObjectWeigher;
import com.alibaba.wsf.client.android.cache.ICacheLoader;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.alibaba.wsf.client.android.task.IControler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResourceCacheHttpClient implements IAliServiceClient {

    /**
     * Field initializers run before the constructor body, so this loader already exists when it is
     * passed to the Cache.
     */
    private Loader loader = new Loader();

    private AliServiceHttpClient aliServiceClient;

    private List<String> contentTypes;

    private Cache<LoaderParam, Object> cache;

    public ResourceCacheHttpClient(AliServiceHttpClient aliServiceClient,
            int maxCacheSize, String... contentTypes) {
        this.aliServiceClient = aliServiceClient;
        // maxCacheSize is measured in DefaultObjectWeigher's estimated-size units, not in entries.
        // The cache uses the no-op state listener.
        this.cache = new Cache<LoaderParam, Object>(loader,
                new DefaultObjectWeigher(maxCacheSize));
        // A null array only arrives when null is passed explicitly. Calling with no arguments
        // gives an empty array and disables caching.
        if (contentTypes != null) {
            this.contentTypes = Arrays.asList(contentTypes);
        } else {
            this.contentTypes = Collections.emptyList();
        }
    }

    @Override
    public <R> R syncRequest(IRequest request, Class<R> resultClass) {
        HttpRequest httpRequest = (HttpRequest) request;
        // Cache hits depend on HttpRequest's equals and hashCode. A cached object is returned as
        // stored, whatever resultClass this call asks for.
        return contentTypes.contains(httpRequest
                .getHead("Content-Type")) ? (R) cache
                .get(new LoaderParam(httpRequest, resultClass)) : aliServiceClient.syncRequest(
                        httpRequest, resultClass);
    }

    @Override
    public <R> IControler asyncRequest(IRequest request, ICallBack<R> callback) {
        return aliServiceClient.asyncRequest(request, callback);
    }

    /**
     * Only httpRequest takes part in equality and hashing. Two lookups for the same request with
     * different result classes therefore share one cache entry.
     */
    private static class LoaderParam {

        HttpRequest httpRequest;

        Class resultClass;

        public LoaderParam(HttpRequest httpRequest, Class resultClass) {
            super();
            this.httpRequest = httpRequest;
            this.resultClass = resultClass;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime
                    * result
                    + ((httpRequest == null) ? 0 : httpRequest.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            LoaderParam other = (LoaderParam) obj;
            if (httpRequest == null) {
                if (other.httpRequest != null)
                    return false;
            } else if (!httpRequest.equals(other.httpRequest))
                return false;
            return true;
        }

    }

    private class Loader implements ICacheLoader {

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public <K, V> V get(K key) {
            LoaderParam loaderParam = (LoaderParam) key;
            return (V) aliServiceClient
                    .syncRequest(loaderParam.httpRequest, loaderParam.resultClass);
        }
    }
}
