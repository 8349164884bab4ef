/*
 * Receives the outcome of a task together with its original request, and names the class the
 * result should be produced as.
 */
package com.alibaba.wsf.client.android.task;

public interface ICallBack<R> {
	
	/**
	 * No-op callback whose result class is Object, for callers that do not need a result.
	 */
	ICallBack<Object> LAZY_CALL_BACK=new ICallBack<Object>(){

		@Override
		public void handleSuccess(Object request, Object result) {
		}

		@Override
		public void handleFailed(Object request, Throwable e) {
		}

		@Override
		public Class<Object> getResultClass() {
			return Object.class;
		}};
	
	void handleSuccess(Object request,R result);
	
	void handleFailed(Object request,Throwable e);
	
	Class<R> getResultClass();
}
