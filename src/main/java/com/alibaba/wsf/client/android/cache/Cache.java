/*
 * An in-memory cache kept in least-recently-used order, where a pluggable weigher decides when it
 * is full. Values are added by put, or by get, which on a miss asks the optional loader and stores
 * a non-null result. Each stored value is weighed before it goes into the map, so a new insertion
 * can evict the eldest entry. Evicted entries are unweighed and reported to the state listener;
 * remove unweighs but does not notify.
 */
package com.alibaba.wsf.client.android.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Cache<K, V> {

    private final Map<Object, CacheObj> infos;

    private final ICacheLoader loader;

    private final ICacheWeigher weigher;

    private ICacheStateListener stateListener;

    /**
     * Uses the no-op listener, so neither adds nor evictions are reported.
     */
    public Cache(ICacheLoader loader, ICacheWeigher weigher) {
        this(loader, weigher, ICacheStateListener.LAZY_CACHE_STATE_LISTENER);
    }

    /**
     * Without a loader, get returns null on every miss.
     */
    public Cache(ICacheWeigher weigher, ICacheStateListener stateListener) {
        this(null, weigher, stateListener);
    }

    public Cache(ICacheLoader loader, ICacheWeigher weigher,
            ICacheStateListener stateListener) {
        super();
        this.loader = loader;
        this.weigher = weigher;
        this.stateListener = stateListener;
        // The third argument true keeps the map in access order, so reads move an entry to the
        // young end and the eldest entry is the least recently used. The synchronized wrapper
        // locks each single map call.
        this.infos = Collections.synchronizedMap(new CacheLinkedHashMap(10000,
                0.75F, true, weigher));
    }

    @SuppressWarnings("unchecked")
    public V remove(K key) {
        final CacheObj obj = infos.remove(key);
        if (obj != null) {
            final Object val = obj.getObj();
            weigher.unweight(val);
            return (V) val;
        }
        return null;
    }

    /**
     * Replacing an existing key weighs the new value and unweighs the old one.
     */
    public void put(K key, V value) {
        // Weighing comes first so that the eldest-entry check run by this insertion already counts
        // the new value. If a single value exceeds the limit while it is the only entry, it is
        // evicted at once.
        weigher.weigh(value);
        final CacheObj old = infos.put(key, new CacheObj(value));
        if (old != null) {
            // When the key already existed, no eviction check runs, but the old value's weight is
            // still released.
            weigher.unweight(old.getObj());
        }
        stateListener.afterEntryAdd(key, value);
    }

    @SuppressWarnings("unchecked")
    public V get(K key) {
        CacheObj cacheObj = infos.get(key);
        // A null from the loader is not cached, and the method then returns null.
        if (cacheObj == null && loader != null) {
            V value = (V) loader.get(key);
            if (value != null) {
                weigher.weigh(value);
                cacheObj = new CacheObj(value);
            }
        }
        if (cacheObj != null) {
            // On a hit this puts the same holder back without weighing it again. On a load it
            // inserts the new holder, which may evict the least recently used entry.
            infos.put(key, cacheObj);
            return (V) cacheObj.getObj();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Cache [infos=" + infos + "]";
    }

    private class CacheLinkedHashMap extends LinkedHashMap<Object, CacheObj> {

        private static final long serialVersionUID = 956594642133901444L;

        private final ICacheWeigher weigher;

        public CacheLinkedHashMap(int initialCapacity, float loadFactor,
                boolean accessOrder, ICacheWeigher weigher) {
            super(initialCapacity, loadFactor, accessOrder);
            this.weigher = weigher;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<Object, CacheObj> eldest) {
            // LinkedHashMap calls this after inserting a new key and drops at most one entry per
            // insertion. The cache can therefore stay over its weight until later puts shrink it.
            if (weigher.isOverweight()) {
                final Object val = eldest.getValue().getObj();
                weigher.unweight(val);
                stateListener.afterEntryExpire(eldest.getKey(), val);
                return true;
            }
            return false;
        }
    }

    private static class CacheObj {

        private final Object obj;

        /**
         * Incremented by every getObj call, including the reads made by remove and by eviction.
         */
        private final AtomicInteger callcount = new AtomicInteger(0);

        public CacheObj(Object obj) {
            super();
            this.obj = obj;
        }

        public Object getObj() {
            callcount.incrementAndGet();
            return obj;
        }

        @Override
        public String toString() {
            return "[" + obj + "]";
        }

    }

}
