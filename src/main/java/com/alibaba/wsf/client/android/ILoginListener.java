/*
 * Callback told that login is needed; LASY_LISTENER is a shared instance that ignores it.
 */
package com.alibaba.wsf.client.android;

/**
 * 登录的事件监听
 */
public interface ILoginListener {

	/**
	 * 需要进行登陆
	 */
	void needDoLogin();

	public final static ILoginListener LASY_LISTENER = new ILoginListener() {

		@Override
		public void needDoLogin() {

		}

	};

}
