/*
 * Makes threads for an executor, numbering them per factory instance and marking each one daemon
 * or not according to the constructor flag.
 */
package com.alibaba.wsf.client.android.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread "prefix-n".
 */
public class NamingThreadFactory implements ThreadFactory {

	/**
	 * incrementAndGet gives each new thread a distinct number, even when threads are created
	 * concurrently; the first is 1, as in "io-1", "io-2".
	 */
	private final AtomicInteger count = new AtomicInteger(0);
	private final String prefix;
	private final boolean daemon;

	public NamingThreadFactory(String prefix) {
		this(prefix, false);
	}

	public NamingThreadFactory(String prefix, boolean daemon) {
		this.prefix = prefix;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
		thread.setDaemon(daemon);
		return thread;
	}
}
