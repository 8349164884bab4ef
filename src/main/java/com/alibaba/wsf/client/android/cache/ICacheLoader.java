package com.alibaba.wsf.client.android.cache;

/**
 * Fetches the value for a key the cache does not hold; null means none.
 */
public interface ICacheLoader {

    <K, V> V get(K key);
}
