/*
 * A weigher that counts stored values instead of measuring them. Each weigh adds one and each
 * unweigh takes one away.
 */
package com.alibaba.wsf.client.android.cache;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingWeigher implements ICacheWeigher {

    private final AtomicInteger count = new AtomicInteger(0);

    private final int maxCount;

    public CountingWeigher(int maxCount) {
        super();
        this.maxCount = maxCount;
    }

    @Override
    public void weigh(Object obj) {
        count.incrementAndGet();
    }

    @Override
    public boolean isOverweight() {
        // Strictly greater than the limit: with maxCount 2, the cache is over weight only after a
        // third value is weighed.
        return count.get() > maxCount;
    }

    @Override
    public void unweight(Object val) {
        count.decrementAndGet();

    }

}
