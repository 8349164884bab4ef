/*
 * Callback for a disconnect instruction; LAZY_LISTENER is a shared instance that does nothing.
 */
package com.alibaba.wsf.client.android;

/**
 * 收到断开连接的指令时回调
 */
public interface IDisconnectCommandListener {


	void onDisconnectCommand();


	public final static IDisconnectCommandListener LAZY_LISTENER = new IDisconnectCommandListener() {

		@Override
		public void onDisconnectCommand() {

		}

	};
}
