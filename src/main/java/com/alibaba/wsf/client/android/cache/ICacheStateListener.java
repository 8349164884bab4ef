/*
 * Callbacks that Cache invokes after a put and after it evicts the eldest entry on overweight. The
 * shared constant does nothing and is the default listener.
 */
package com.alibaba.wsf.client.android.cache;

public interface ICacheStateListener {

    public static ICacheStateListener LAZY_CACHE_STATE_LISTENER = new ICacheStateListener() {

        @Override
        public void afterEntryExpire(Object key, Object val) {

        }

        @Override
        public void afterEntryAdd(Object key, Object val) {

        }

    };

    void afterEntryAdd(Object key, Object val);

    void afterEntryExpire(Object key, Object val);

}
