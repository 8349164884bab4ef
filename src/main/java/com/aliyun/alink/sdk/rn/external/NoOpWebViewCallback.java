/*
 * A WebViewCallback whose configure returns without touching the WebView, so supplying it adds no
 * setup step to the view.
 */
package com.aliyun.alink.sdk.rn.external;

import android.webkit.WebView;

import com.aliyun.alink.sdk.rn.external.viewmanagers.webview.ReactWebViewManager;

public class NoOpWebViewCallback implements WebViewCallback {
    final ReactWebViewManager manager;

    public NoOpWebViewCallback(ReactWebViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void configure(WebView view) {

    }
}
