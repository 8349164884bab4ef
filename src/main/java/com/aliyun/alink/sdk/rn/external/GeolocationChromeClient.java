/*
 * Answers WebView geolocation prompts directly, without showing any dialog to the user.
 */
package com.aliyun.alink.sdk.rn.external;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.aliyun.alink.sdk.rn.external.viewmanagers.webview.ReactWebViewManager;

public class GeolocationChromeClient extends WebChromeClient {
  final ReactWebViewManager manager;

  public GeolocationChromeClient(ReactWebViewManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(
      String origin, GeolocationPermissions.Callback callback) {
    // The arguments grant access to the requesting origin and ask WebView not to retain the
    // decision, so later requests reach this method again.
    callback.invoke(origin, true, false);
  }
}
