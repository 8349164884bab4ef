/*
 * Unchecked exception carrying a string code next to the usual message and cause;
 * AbstractAliServiceClient throws it, with the default code, when a synchronous request fails.
 */
package com.alibaba.wsf.client.android;

public class RequestHandleExecption extends RuntimeException {

	private static final long serialVersionUID = 3472299202948644788L;

	private static String INNER_ERROR_CODE = "INNER_ERROR_CODE";

	/**
	 * Constructors without a code leave this default; those taking a code overwrite it, even with
	 * null.
	 */
	private String code = INNER_ERROR_CODE;

	public RequestHandleExecption() {
		super();
	}

	public RequestHandleExecption(String code) {
		super();
		this.code = code;
	}

	public RequestHandleExecption(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public RequestHandleExecption(String code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public RequestHandleExecption(Throwable cause) {
		super(cause);
	}

	public String getCode() {
		return code;
	}

}
