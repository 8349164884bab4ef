package com.alibaba.wsf.client.android;

/**
 * Supplies the secret key sent with requests.
 */
public interface ISecretKeyGennerator {

	String gennerate();
}
