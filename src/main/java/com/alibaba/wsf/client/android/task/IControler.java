package com.alibaba.wsf.client.android.task;

import java.util.concurrent.ExecutionException;

/**
 * Handle on a submitted task.
 */
public interface IControler {

	void cancel();

	void cancelRelative();

	void sync() throws InterruptedException, ExecutionException;
}
