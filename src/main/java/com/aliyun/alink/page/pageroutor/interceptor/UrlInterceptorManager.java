/*
 * Keeps a process-wide registry of named interceptors and hands a URL to each one in turn until
 * one returns a result. Registering under an existing name replaces the earlier interceptor.
 */
package com.aliyun.alink.page.pageroutor.interceptor;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlInterceptorManager {

    private Map<String, IUrlInterceptor> interceptors = new HashMap<>();

    private static UrlInterceptorManager instance = null;

    /**
     * Creates the single instance lazily, checking again inside the class lock so that two racing
     * callers build only one.
     */
    public static UrlInterceptorManager getInstance() {
        if (instance == null) {
            synchronized (UrlInterceptorManager.class) {
                if (instance == null) {
                    instance = new UrlInterceptorManager();
                }
            }
        }
        return instance;
    }

    public UrlInterceptorResult handlerUrl(String url, Bundle bundle) {
        UrlInterceptorResult interceptorResult = null;
        if (interceptors != null && !interceptors.isEmpty()) {
            // HashMap order is unspecified, so when two interceptors match the same URL,
            // registration order does not decide which one wins.
            Iterator<Map.Entry<String, IUrlInterceptor>> iter = interceptors.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, IUrlInterceptor> entry = iter.next();
                IUrlInterceptor interceptor = entry.getValue();
                interceptorResult = interceptor.interceptUrl(url, bundle);
                if (interceptorResult != null) {
                    break;
                }
            }
        }
        // Null when the map is empty or every interceptor declines.
        return interceptorResult;

    }

    public void registerHandler(String name, IUrlInterceptor interceptor) {
        interceptors.put(name, interceptor);
    }

    public void unRegisterHandler(String name) {
        interceptors.remove(name);
    }
}
