package com.aliyun.alink.sdk.jsbridge;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The JS side as the plugins see it: events to JS, the page's activity and a reload of the page.
 */
public interface IJSBridge {

    void emit(String event, JSONObject params);

    Activity getCurrentActivity();

    void reload();
}
