package com.alibaba.wsf.client.android;

/**
 * A request a client sends; a controleable request gets an {@link com.alibaba.wsf.client.android.task.IControler}
 * and its tag is what a relationship judge compares.
 */
public interface IRequest {

	boolean isControleable();

	String getControleTag();
}
