/*
 * Runnable that hands a failure TransitoryResponse, already carrying its mapped AError, to the
 * adapter's ResponseCallback, in the same way as SuccessDispatch.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

class FailureDispatch implements Runnable {
	
	final MtopNetChannel.MtopCallbackAdapter adapter;
	final TransitoryResponse response;
	
	FailureDispatch(MtopNetChannel.MtopCallbackAdapter adapter, TransitoryResponse response) {
		this.adapter = adapter;
		this.response = response;
	}

	@Override
	public void run() {
		adapter.responseCallback.onResponse(response);
	}
}
