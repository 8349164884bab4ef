/*
 * A weigher that sums the estimated sizes of stored values against a limit. Each size comes from
 * DefaultObjectSizeEstimator and is remembered per object, so unweigh subtracts the same amount
 * that weigh added, even if the object changed in between.
 */
package com.alibaba.wsf.client.android.cache;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultObjectWeigher implements ICacheWeigher {

    private final AtomicInteger currentWeight = new AtomicInteger(0);

    /**
     * Weak keys let a remembered size disappear once its object is no longer referenced elsewhere.
     * Lookups follow the objects' equals and hashCode.
     */
    private final WeakHashMap<Object, Integer> weightMapping = new WeakHashMap<Object, Integer>();

    private final DefaultObjectSizeEstimator defaultObjectSizeEstimator = DefaultObjectSizeEstimator.getInstance();

    private final int maxWeight;

    public DefaultObjectWeigher(int maxWeight) {
        super();
        this.maxWeight = maxWeight;
    }

    @Override
    public void weigh(Object obj) {
        int objWeight = doWeight(obj);
        currentWeight.addAndGet(objWeight);
    }

    private Integer doWeight(Object obj) {
        // WeakHashMap is not thread-safe, so the lookup and the insert are done under one lock.
        synchronized (weightMapping) {
            Integer size = weightMapping.get(obj);
            if (size == null) {
                size = calculate(obj);
                weightMapping.put(obj, size);
            }
            return size;
        }
    }

    private Integer calculate(Object obj) {
        return defaultObjectSizeEstimator.estimateSize(obj);
    }

    @Override
    public boolean isOverweight() {
        // Compared strictly, so a total exactly equal to maxWeight still counts as fitting.
        return currentWeight.get() > maxWeight;
    }

    @Override
    public void unweight(Object obj) {
        int objWeight = doWeight(obj);
        currentWeight.getAndAdd(-objWeight);
    }

}
