package com.alibaba.wsf.client.android.exception;

/**
 * The server rejected the session the client activated with.
 */
public class SessionInvalidException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SessionInvalidException(String message) {
		super(message);
	}
}
