/*
 * Holds one call to a service: the service and method names, the argument list, a control flag and
 * tag, and an optional secret key. SimpleProtocolHelper reads these fields to build the wire
 * message.
 */
package com.alibaba.wsf.client.android.simple;

import com.alibaba.wsf.client.android.IRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 简单请求对象，用户请求服务的载体
 * 
 */
public class SimpleRequest implements IRequest {

	/**
	 * 服务名
	 */
	private String serviceName;

	/**
	 * 方法名
	 */
	private String methodName;

	/**
	 * 参数列表
	 */
	private List<Object> params;

	/**
	 * Stays null until setControleTag is called.
	 */
	private String controleTag;

	private boolean controleable;

	/**
	 * Stays null until set; SimpleProtocolHelper copies it into the RequestPayload.
	 */
	private String secretKey;

	public SimpleRequest(String serviceName, String methodName) {
		// Gives an empty, unmodifiable list, so the helper sends an empty parameter list rather
		// than null.
		this(serviceName,methodName,Collections.emptyList());
	}

	public SimpleRequest(String serviceName, String methodName, Object param) {
		// Gives a one-element list that cannot be changed later.
		this(serviceName,methodName,Collections.singletonList(param));
	}

	public SimpleRequest(String serviceName, String methodName, Object... params) {
		// Arrays.asList wraps the array without copying it: the list has a fixed size, and changes
		// to the array show through it.
		this(serviceName,methodName,Arrays.asList(params));
	}

	public SimpleRequest(String serviceName, String methodName, List<Object> parms) {
		// Without an explicit flag, a request is controleable.
		this(serviceName,methodName,parms,true);
	}

	public SimpleRequest(String serviceName, String methodName, List<Object> parms, boolean controleable) {
		this.serviceName = serviceName;
		this.methodName = methodName;
		// The list is stored as given, so later changes by the caller show up in this request.
		this.params = parms;
		this.controleable = controleable;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * 方法名
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * 方法参数
	 */
	public List<Object> getParams() {
		return this.params;
	}

	@Override
	public boolean isControleable() {
		return controleable;
	}

	@Override
	public String getControleTag() {
		return controleTag;
	}

	public void setControleTag(String controleTag) {
		this.controleTag = controleTag;
	}


	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
}
