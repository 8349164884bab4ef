package com.alibaba.wsf.client.android.logging;

/**
 * The message that {@link MessageFormatter} built.
 */
public class FormattingTuple {

	private final String message;

	public FormattingTuple(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
