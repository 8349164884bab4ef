/*
 * Hands one value from a setting thread to waiting getters through a latch with a count of one.
 */
package com.aliyun.alink.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 一次性结果：set 之后 get 返回该值，未 set 前 get 等待至超时
 */
public class SimpleFuture<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    public void set(T value) {
        this.value = value;
        // Counts down after writing value so that a released get sees it; later set calls replace
        // the value without blocking anyone.
        latch.countDown();
    }

    public T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return value;
    }
}
