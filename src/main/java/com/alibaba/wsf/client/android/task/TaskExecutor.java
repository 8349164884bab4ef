package com.alibaba.wsf.client.android.task;

import com.alibaba.wsf.client.android.util.NamingThreadFactory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on a cached thread pool and tracks them in one TaskHolder, so that cancelRelative on
 * any task can reach the others.
 */
public class TaskExecutor {
	
	private ExecutorService executor=Executors.newCachedThreadPool(new NamingThreadFactory("TaskExecutor"));
	
	private TaskHolder taskHolder;

	public TaskExecutor(IRelationshipJudge relationshipJudge) {
		taskHolder=new TaskHolder(relationshipJudge);
	}
	
	/**
	 * Registers the task and links it to the holder before submitting it, because the task may
	 * finish at once. Returns a controller only for controllable tasks, and null otherwise.
	 */
	public IControler execute(final Task task){
		taskHolder.add(task);
		task.setTaskHolder(taskHolder);
		final Future<?> f=executor.submit(task);
		return task.isControleable()?new IControler(){
			@Override
			public void cancel() {
				task.cancel(true);
			}

			@Override
			public void cancelRelative() {
				task.cancelRelative(true);
			}

			@Override
			public void sync() throws InterruptedException, ExecutionException {
				// Waits for the pool's wrapper future, then reads the task's own result so that
				// its exception or cancellation is rethrown.
				f.get();
				task.get();
			}}:null;
	}
}
