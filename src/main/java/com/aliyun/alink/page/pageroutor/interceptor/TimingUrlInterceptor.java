/*
 * Redirects two fixed timing URLs to one local page and writes mode and option keys into the
 * caller's Bundle. interceptUrl matches the URL exactly and also needs a non-empty "extraParams"
 * entry. When both hold, it fills the Bundle through showCaseList or showDelayList and returns the
 * Bundle together with the local URL. The other show methods write the add and edit variants of
 * the same keys, and interceptUrl never calls them.
 */
package com.aliyun.alink.page.pageroutor.interceptor;

import android.os.Bundle;
import android.text.TextUtils;

public class TimingUrlInterceptor implements IUrlInterceptor {

    public static final String NAME = "TimingURLInterceptor";

    private static final String VIEW_SRC = "alink://local/timing.html";
    private static final String URL_TIMING = "alink://p.aliplus.com/appoint_time";// 定时任务
    private static final String URL_DELAY = "alink://p.aliplus.com/appoint_delay";// 延时任务

    @Override
    public UrlInterceptorResult interceptUrl(String url, Bundle bundle) {

        UrlInterceptorResult interceptorResult = null;

        // An empty URL or a null Bundle returns null, so the manager goes on to try other
        // interceptors.
        if (!TextUtils.isEmpty(url) && bundle != null) {

            // Without this value neither URL is redirected, even on an exact match.
            String extraParams = bundle.getString("extraParams", null);

            if (!TextUtils.isEmpty(extraParams)) {

                // The match is exact and case-sensitive, so a URL with a query string or a
                // trailing slash is not intercepted.
                if (url.equals(URL_TIMING)) {
                    interceptorResult = new UrlInterceptorResult();
                    interceptorResult.url = VIEW_SRC;
                    showCaseList(extraParams, bundle);
                    // The same Bundle object, changed in place, is returned, so the caller also
                    // sees the new keys in its own Bundle.
                    interceptorResult.bundle = bundle;
                } else if (url.equals(URL_DELAY)) {
                    interceptorResult = new UrlInterceptorResult();
                    interceptorResult.url = VIEW_SRC;
                    showDelayList(extraParams, bundle);
                    interceptorResult.bundle = bundle;
                }
            }
        }
        return interceptorResult;
    }

    public void showCaseList(String productName, Bundle bundle) {
        bundle.putString("KEY_DEVICE_INFO", productName);
        bundle.putString("KEY_MODE", "KEY_MODE_TIMING");
        bundle.putString("KEY_OPTION", "KEY_OPTION_LIST");
    }

    public void showDelayList(String productName,Bundle bundle) {
        bundle.putString("KEY_DEVICE_INFO", productName);
        bundle.putString("KEY_MODE", "KEY_MODE_DELAYT");
        bundle.putString("KEY_OPTION", "KEY_OPTION_LIST");
    }

    public void showAddCase(String productName,Bundle bundle) {
        bundle.putString("KEY_DEVICE_INFO", productName);
        bundle.putString("KEY_MODE", "KEY_MODE_TIMING");
        bundle.putString("KEY_OPTION", "KEY_OPTION_ADD");
    }

    public void showAddDelayCase(String productName,Bundle bundle) {
        bundle.putString("KEY_DEVICE_INFO", productName);
        bundle.putString("KEY_MODE", "KEY_MODE_DELAYT");
        bundle.putString("KEY_OPTION", "KEY_OPTION_ADD");
    }

    /**
     * The edit variants store the passed string under KEY_ARG_ID_JSON instead of KEY_DEVICE_INFO.
     */
    public void showEditCase(String argIdJson,Bundle bundle) {
        bundle.putString("KEY_ARG_ID_JSON", argIdJson);
        bundle.putString("KEY_MODE", "KEY_MODE_TIMING");
        bundle.putString("KEY_OPTION", "KEY_OPTION_EDIT");
    }

    public void showEditDelayCase(String argIdJson,Bundle bundle) {
        bundle.putString("KEY_ARG_ID_JSON", argIdJson);
        bundle.putString("KEY_MODE", "KEY_MODE_DELAYT");
        bundle.putString("KEY_OPTION", "KEY_OPTION_EDIT");
    }
}
