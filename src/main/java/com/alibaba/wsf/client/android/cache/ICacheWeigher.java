package com.alibaba.wsf.client.android.cache;

/**
 * Keeps the running weight of a cache's values and says when it is over its limit.
 */
public interface ICacheWeigher {

    void weigh(Object obj);

    boolean isOverweight();

    void unweight(Object obj);
}
