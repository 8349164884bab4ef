/*
 * Runnable that delivers one stored outcome, calling onSuccess or onFailed on the owner's listener
 * according to the flag set at construction.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopResponse;

class CallbackTask implements Runnable {

	final MtopFinishWrapper owner;
	
	final boolean isSuccess;
	final IMTopRequest request;
	final MTopResponse response;
	
	CallbackTask(MtopFinishWrapper owner, boolean isSuccess, IMTopRequest request, MTopResponse response) {
		this.owner = owner;
		this.isSuccess = isSuccess;
		this.request = request;
		this.response = response;
	}

	@Override
	public void run() {
		// owner.callback is read when the task runs; dispatchResult schedules the task only if it
		// was non-null.
		if (isSuccess) {
			owner.callback.onSuccess(request, response);
			
		} else {
			owner.callback.onFailed(request, response);
		}
	}
}
