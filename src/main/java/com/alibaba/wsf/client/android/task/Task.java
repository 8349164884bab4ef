/*
 * Wraps an invoker call as a FutureTask and reports its outcome to a callback, and can also cancel
 * tasks related to it through a shared TaskHolder.
 */
package com.alibaba.wsf.client.android.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class Task extends FutureTask<Object> {
		private TaskHolder taskHolder;
		private final ICallBack callBack;
		private boolean canceled=false;
		private final Object request;
		private final boolean controleable;
		private final String tag;
		public Task(Object request,ITaskInvoker invoker,ICallBack callBack,String tag,boolean controleable) {
			// The callback's result class is captured here and passed to invoker.invoke when the
			// task runs.
			super(new TaskRuner(invoker,request,callBack.getResultClass()));
			this.callBack=callBack;
			this.request=request;
			this.tag=tag;
			this.controleable=controleable;
		}
		

		/**
		 * done() uses this holder, so it must be set before the task can finish.
		 * TaskExecutor.execute sets it before submitting.
		 */
		void setTaskHolder(TaskHolder taskHolder) {
			this.taskHolder = taskHolder;
		}

		public boolean isControleable() {
			return controleable;
		}

		public String getTag() {
			return tag;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			canceled=true;
			return super.cancel(true);
		}
		
		/**
		 * Cancels this task first, then asks the holder to cancel every tracked task whose tag the
		 * judge relates to this one.
		 */
		public void cancelRelative(boolean mayInterruptIfRunning){
			cancel(mayInterruptIfRunning);
			taskHolder.cancelRelative(this);
		}
		
		@Override
		protected void done() {
			taskHolder.remove(this);
			if(!canceled){
				try {
					Object result=get();
					callBack.handleSuccess(request, result);
				} catch (InterruptedException e) {
					callBack.handleFailed(request, e);
				} catch (ExecutionException e) {
					callBack.handleFailed(request, e.getCause());
				}
			}
		}

		@Override
		public void run() {
			super.run();
		}

		private static class TaskRuner implements Callable {
			
			private final ITaskInvoker invoker;
			private final Object requst;
			private final Class resultClass;
			
			public TaskRuner(ITaskInvoker invoker, Object requst, Class resultClass) {
				this.invoker = invoker;
				this.requst = requst;
				this.resultClass = resultClass;
			}

			@Override
			public Object call() throws Exception {
				return invoker.invoke(requst, resultClass);
			}
			
		}
	
}
