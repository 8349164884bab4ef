/*
 * Lifecycle states for a client connection; isInited is true for both Inited and Actived, so an
 * active client also counts as initialized.
 */
package com.alibaba.wsf.client.android.simple.tcp;

public enum ClientState {
	
	WatingInit,
	
	Inited,
		
	Actived,
	
	Killed;
	
	public boolean isInited(){
		return this.equals(Inited)||this.equals(Actived);
	}
	public boolean isActived(){
		return this.equals(Actived);
	}
	public boolean isKilled(){
		return this.equals(Killed);
	}
}
