/*
 * A Cache that keeps nothing. The synchronous lookup returns an empty string. Each async lookup
 * calls its callback at once, on the caller's thread, with an empty string for the file, plugin
 * detail or config.
 */
package com.aliyun.alink.sdk.alirn;

import android.content.Context;

import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.alink.alirn.cache.CachePluginConfigCallback;
import com.aliyun.alink.alirn.cache.CachePluginDetailCallback;

public class EmptyCache implements Cache {

    @Override
    public String getCacheFile(Context context, String url) {
        return "";
    }

    @Override
    public void getCacheFileAsync(Context context, String name, String url, CacheCallback callback) {
        // The callback runs before this method returns, so callers can't rely on it arriving
        // later.
        callback.onFileReady("");

    }

    @Override
    public void getPluginDetailAsync(Context context, String pluginId, CachePluginDetailCallback callback) {
        callback.onDetailReady("");
    }

    @Override
    public void getPluginConfigAsync(Context context, String pluginId, String configId, CachePluginConfigCallback callback) {
        callback.onConfigReady("");
    }
}
