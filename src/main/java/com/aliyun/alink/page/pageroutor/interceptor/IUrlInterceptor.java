/*
 * Lets a handler replace a URL and Bundle; the manager treats null as unhandled.
 */
package com.aliyun.alink.page.pageroutor.interceptor;

import android.os.Bundle;

public interface IUrlInterceptor {
    /**
     * 拦截URL，自定义再处理
     */
    UrlInterceptorResult interceptUrl(String url, Bundle bundle);
}
