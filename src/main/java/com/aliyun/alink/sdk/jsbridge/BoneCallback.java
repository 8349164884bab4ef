package com.aliyun.alink.sdk.jsbridge;

import org.json.JSONObject;

/**
 * Result of one JS call into a plugin: exactly one of success or failed is called.
 */
public interface BoneCallback {

    void success(JSONObject result);

    void failed(String code, String message);

    void failed(String code, String message, String localizedMsg);

    void failed(String code, String message, String localizedMsg, JSONObject extra);
}
