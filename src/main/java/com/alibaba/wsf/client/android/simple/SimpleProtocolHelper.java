/*
 * Turns a SimpleRequest into a request SimpleMessage. It joins the service and method names,
 * marshals each argument with the given marshaller, and packs these together with the session id,
 * device id and the request's secret key.
 */
package com.alibaba.wsf.client.android.simple;

import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.common.IPayload;
import com.alibaba.wsf.common.MessageType;
import com.alibaba.wsf.common.RequestPayload;
import com.alibaba.wsf.common.SimpleMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单协议辅助帮助类
 * 
 */
public class SimpleProtocolHelper {

	private SimpleProtocolHelper() {
	}
	/**
	 * 根据入参请求，构建请求消息
	 * @param request 请求信息
	 * @param sessionId SessionId，请求身份标识
	 * @param deviceId 设备标识
	 * @param marshaller 序列化器
	 * @return 请求消息
	 * @throws IOException 参数序列化失败
	 */
	public static SimpleMessage createRequestMessage(SimpleRequest request,
			String sessionId, String deviceId, IMarshaller marshaller) throws IOException {
		// Example: service "UserService" with method "login" becomes "UserService.login".
		String serviceName = request.getServiceName() + "." + request.getMethodName();

		// Stays null when the request has no parameter list, so a null list and an empty list
		// reach RequestPayload differently.
		List<byte[]> params = null;
		if(request.getParams()!=null){
			params = new ArrayList<byte[]>();
			for (Object obj : request.getParams()) {
				// Arguments are marshalled in order, and the first IOException aborts the whole
				// message.
				params.add(marshaller.marshal(obj));
			}
		}

		IPayload payload = new RequestPayload(serviceName, sessionId, deviceId, request.getSecretKey(), params);
		return new SimpleMessage(MessageType.Request.getNum(), payload);
	}

}
