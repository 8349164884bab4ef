/*
 * getCacheFile returns a path synchronously; the three async methods report through callbacks,
 * keyed by URL or by plugin and config id.
 */
package com.aliyun.alink.alirn.cache;

import android.content.Context;

/**
 * bundle 文件、插件详情与插件配置的缓存
 */
public interface Cache {
    String getCacheFile(Context context, String url);

    void getCacheFileAsync(Context context, String name, String url, CacheCallback callback);

    void getPluginDetailAsync(Context context, String pluginId, CachePluginDetailCallback callback);

    void getPluginConfigAsync(Context context, String pluginId, String configId, CachePluginConfigCallback callback);
}
