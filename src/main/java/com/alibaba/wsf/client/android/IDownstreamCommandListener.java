/*
 * Handler for downstream commands of type T: it reports T through getDownstreamCommandType and
 * returns a reply from onCommand; LAZY_LISTENER accepts any Object and returns null.
 */
package com.alibaba.wsf.client.android;

/**
 * 下行的请求的监听类
 *
 * @param <T> 下行的请求的类型
 */
public interface IDownstreamCommandListener<T> {

	Class<T> getDownstreamCommandType();

	Object onCommand(T pushCommand);

	public final static IDownstreamCommandListener<Object> LAZY_LISTENER = new IDownstreamCommandListener<Object>() {

		@Override
		public Object onCommand(Object pushCommand) {
			return null;
		}

		@Override
		public Class<Object> getDownstreamCommandType() {
			return Object.class;
		}

	};
}
