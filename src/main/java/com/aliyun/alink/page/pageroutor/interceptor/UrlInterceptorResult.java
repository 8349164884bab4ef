/*
 * Carries the replacement URL and Bundle that an interceptor returns.
 */
package com.aliyun.alink.page.pageroutor.interceptor;

import android.os.Bundle;

public class UrlInterceptorResult {
    public String url;
    public Bundle bundle;
}
