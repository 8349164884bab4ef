package com.aliyun.alink.alirn.cache;

/**
 * Receives the local path of a cached file; empty when there is none.
 */
public interface CacheCallback {
    void onFileReady(String path);
}
