/*
 * Keeps a running byte count and the last-activity timestamp for reads and for writes, both
 * updated by doRead and doWrite. The timestamps start at construction time, so an idle instance
 * reports its creation time.
 */
package com.alibaba.wsf.client.android.statistics;

import java.util.concurrent.atomic.AtomicLong;

public class Statistician {

    private long lastReadTime  = System.currentTimeMillis();
    private long lastWriteTime = System.currentTimeMillis();

    private final AtomicLong totalRead  = new AtomicLong(0);
    private final AtomicLong totalWrite = new AtomicLong(0);

    /**
     * Updates the write timestamp, then adds length to the running total.
     */
    public void doWrite(int length){
        lastWriteTime=System.currentTimeMillis();
        totalWrite.addAndGet(length);
    }

    public void doRead(int length){
        lastReadTime=System.currentTimeMillis();
        totalRead.addAndGet(length);
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public long getLastWriteTime() {
        return lastWriteTime;
    }

    public AtomicLong getTotalRead() {
        return totalRead;
    }

    public AtomicLong getTotalWrite() {
        return totalWrite;
    }

}
