/*
 * Extends React Native's own WebView manager. Each new WebView gets a GeolocationChromeClient and
 * is passed to webViewCallback.configure, and the onContentSizeChange prop attaches or clears a
 * ContentSizePictureListener. A replacement WebViewClient turns page start, page finish and load
 * errors into LoadingStartEvent, LoadingFinishEvent and LoadingErrorEvent. createEvent builds the
 * payload those three share, and dispatchEvent sends each one through the UIManagerModule event
 * dispatcher.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aliyun.alink.sdk.rn.external.ContentSizePictureListener;
import com.aliyun.alink.sdk.rn.external.GeolocationChromeClient;
import com.aliyun.alink.sdk.rn.external.LoadingErrorEvent;
import com.aliyun.alink.sdk.rn.external.LoadingFinishEvent;
import com.aliyun.alink.sdk.rn.external.LoadingStartEvent;
import com.aliyun.alink.sdk.rn.external.NoOpWebViewCallback;
import com.aliyun.alink.sdk.rn.external.WebViewCallback;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;

/**
 * RCTWebView 的替代：地理位置授权、内容尺寸变化与加载事件
 */
public class ReactWebViewManager extends com.facebook.react.views.webview.ReactWebViewManager {

    /**
     * One callback per manager instance, shared by every WebView this manager creates.
     */
    final WebViewCallback webViewCallback = new NoOpWebViewCallback(this);

    public static void dispatchEvent(WebView webView, Event event) {
        // The cast holds because createViewInstance builds each WebView with a ThemedReactContext,
        // which is a ReactContext.
        ReactContext reactContext = (ReactContext) webView.getContext();
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = super.createViewInstance(reactContext);
        // Set after super, so it replaces any chrome client the base manager installed.
        webView.setWebChromeClient(new GeolocationChromeClient(this));
        webViewCallback.configure(webView);
        return webView;
    }

    @Override
    public void setOnContentSizeChange(WebView view, boolean sendContentSizeChangeEvents) {
        view.setPictureListener(sendContentSizeChangeEvents ? new ContentSizePictureListener(this) : null);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
        // super.addEventEmitters is not called, so only these three callbacks report loading and
        // the base manager's client is not installed.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                dispatchEvent(webView, new LoadingStartEvent(webView.getId(), createEvent(webView, url)));
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                dispatchEvent(webView, new LoadingFinishEvent(webView.getId(), createEvent(webView, url)));
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                WritableMap eventData = createEvent(webView, failingUrl);
                // Stored as a double, so errorCode -2, for example, reaches JS as the number -2.
                eventData.putDouble("code", errorCode);
                eventData.putString("description", description);
                dispatchEvent(webView, new LoadingErrorEvent(webView.getId(), eventData));
            }
        });
    }

    static WritableMap createEvent(WebView webView, String url) {
        WritableMap event = Arguments.createMap();
        event.putDouble("target", webView.getId());
        event.putString("url", url);
        // Loading is true unless progress is exactly 100, so progress 80 reports true and progress
        // 100 reports false.
        event.putBoolean("loading", webView.getProgress() != 100);
        event.putString("title", webView.getTitle());
        event.putBoolean("canGoBack", webView.canGoBack());
        event.putBoolean("canGoForward", webView.canGoForward());
        return event;
    }
}
