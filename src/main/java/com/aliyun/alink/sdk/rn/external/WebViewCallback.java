/*
 * A hook that receives a WebView to configure; NoOpWebViewCallback implements it by changing
 * nothing.
 */
package com.aliyun.alink.sdk.rn.external;

import android.webkit.WebView;

public interface WebViewCallback {
    void configure(WebView webView);
}
