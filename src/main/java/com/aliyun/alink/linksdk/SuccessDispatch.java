/*
 * Runnable that hands a mapped success TransitoryResponse to the adapter's ResponseCallback; its
 * error may still carry 4103 for a business code other than "1000".
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

class SuccessDispatch implements Runnable {

	final MtopNetChannel.MtopCallbackAdapter adapter;
	final TransitoryResponse response;
	
	SuccessDispatch(MtopNetChannel.MtopCallbackAdapter adapter, TransitoryResponse response) {
		this.adapter = adapter;
		this.response = response;
	}

	@Override
	public void run() {
		adapter.responseCallback.onResponse(response);
	}
    
}
