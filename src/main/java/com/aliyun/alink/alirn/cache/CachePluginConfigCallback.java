/*
 * Receives a plugin config as raw text, which CacheHolder parses as JSON.
 */
package com.aliyun.alink.alirn.cache;

public interface CachePluginConfigCallback {
    void onConfigReady(String config);
}
