/*
 * Single-request connection handle that ties a request to its listener through AConnect, adding no
 * behaviour.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

/**
 * 单次请求类
 */
public class TransitoryConnect extends AConnect {

	public TransitoryConnect(ARequest request, IOnCallListener listener) {
		super(request,listener);
	}

}
