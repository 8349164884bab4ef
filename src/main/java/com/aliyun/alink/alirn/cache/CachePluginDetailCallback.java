/*
 * Receives plugin detail as raw text, which CacheHolder parses as JSON.
 */
package com.aliyun.alink.alirn.cache;

public interface CachePluginDetailCallback {
    void onDetailReady(String detail);
}
