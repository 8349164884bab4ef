package com.alibaba.wsf.client.android.task;

/**
 * Runs one task's action on a worker thread and returns its result as returnType.
 */
public interface ITaskInvoker {

	<R> R invoke(Object action, Class<R> returnType);
}
