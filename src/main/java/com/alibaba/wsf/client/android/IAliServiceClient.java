package com.alibaba.wsf.client.android;

import com.alibaba.wsf.client.android.task.ICallBack;
import com.alibaba.wsf.client.android.task.IControler;

/**
 * WSF服务调用客户端
 */
public interface IAliServiceClient {

	<R> R syncRequest(IRequest request, Class<R> returnType);

	<R> IControler asyncRequest(IRequest request, ICallBack<R> callBack);
}
