/*
 * Callbacks for a session becoming invalid or effective; LAZY_LISTENER is a shared instance whose
 * two methods do nothing.
 */
package com.alibaba.wsf.client.android;

/**
 * Session状态监听
 */
public interface ISessionStateListener {

	/**
	 * Session失效的回调通知
	 */
	void onSessionInvalid();

	/**
	 * session有效的通知使用该接口. 该消息仅仅指示session有效.
	 */
	void onSessionEffective();

	public final static ISessionStateListener LAZY_LISTENER = new ISessionStateListener() {

		@Override
		public void onSessionInvalid() {

		}

		@Override
		public void onSessionEffective() {
		}

	};
}
