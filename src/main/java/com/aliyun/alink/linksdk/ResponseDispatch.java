/*
 * Runnable that delivers a prebuilt TransitoryResponse to a ResponseCallback, so MtopNetChannel
 * can report validation errors asynchronously.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

class ResponseDispatch implements Runnable {

	final MtopNetChannel owner;
	
	final ResponseCallback callback;
	final TransitoryResponse response;
	
	ResponseDispatch(MtopNetChannel owner, ResponseCallback callback, TransitoryResponse response) {
		this.owner = owner;
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void run() {
		// send schedules this task only after checking that callback is non-null.
		callback.onResponse(response);
	}
}
