/*
 * Reports WebView content size to JavaScript: each time the WebView records a new picture, a
 * ContentSizeChangeEvent for the view's id is handed to ReactWebViewManager.dispatchEvent.
 */
package com.aliyun.alink.sdk.rn.external;

import android.graphics.Picture;
import android.webkit.WebView;

import com.aliyun.alink.sdk.rn.external.viewmanagers.webview.ReactWebViewManager;
import com.facebook.react.uimanager.events.ContentSizeChangeEvent;

public class ContentSizePictureListener implements WebView.PictureListener {
  final ReactWebViewManager manager;

  public ContentSizePictureListener(ReactWebViewManager manager) {
    this.manager = manager;
  }

  @Override
  public void onNewPicture(WebView webView, Picture picture) {
    // Width is the WebView's own laid-out width, while height comes from getContentHeight, so the
    // pair mixes a view measurement with a content measurement.
    int webViewContentWidth = webView.getWidth();
    int webViewContentHeight = webView.getContentHeight();

    ReactWebViewManager.dispatchEvent(
            webView,
            new ContentSizeChangeEvent(
                    webView.getId(),
                    webViewContentWidth,
                    webViewContentHeight
            )
    );
  }
}
