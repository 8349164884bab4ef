/*
 * Mutable config object: every setting is held in a field with a getter required by
 * IAliServiceClientConfig and a setter for the caller. Unset settings stay null except the flags
 * and log level, which start as SSL off, no certificate stream, log level "WARN" and challenge
 * code off. The downstream command listener is one field reachable under two names, and the
 * heartbeat intervals are copied on the way in.
 */
package com.alibaba.wsf.client.android;

import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.task.IRelationshipJudge;
import com.alibaba.wsf.common.IEncryptor;

import java.io.InputStream;
import java.util.Map;

public class DefaultAliServiceClientConfig implements IAliServiceClientConfig {

	private String protocol;
	private String host;
	private String tempWorkPath;
	private IMarshaller marshaller;
	private ISessionStateListener sessionStateListener;
	private IRelationshipJudge relationshipJudge;
	/**
	 * Stored by reference, so later changes to the caller's map are visible through
	 * getExtendParams.
	 */
	private Map<String, Object> extendParams;
	/**
	 * Set through setPushCommandListener and returned by both getDownstreamCommandListener and
	 * getPushCommandListener.
	 */
	private IDownstreamCommandListener pushCommandListener;
	private IDisconnectCommandListener disconnectCommandListener;
	private ISecretKeyGennerator secretKeyGennerator;
	private IEncryptor encryptor;
	private ILoginListener loginListener;
	private boolean enableSSL = false;
	private InputStream certFileStream = null;
	/**
	 * Default log level returned by getLogLevel until setLogLevel is called.
	 */
	private String logLevel = "WARN";
	/**
	 * Stays null until setHeatbeatInterval is given a non-empty array.
	 */
	private int[] heatbeatInterval;
	private boolean enableChallengeCode = false;

	@Override
	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	@Override
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public String getTempWorkPath() {
		return tempWorkPath;
	}

	public void setTempWorkPath(String tempWorkPath) {
		this.tempWorkPath = tempWorkPath;
	}

	@Override
	public IMarshaller getMarshaller() {
		return marshaller;
	}

	public void setMarshaller(IMarshaller marshaller) {
		this.marshaller = marshaller;
	}

	@Override
	public ISessionStateListener getSessionStateListener() {
		return sessionStateListener;
	}

	public void setSessionStateListener(
			ISessionStateListener sessionStateListener) {
		this.sessionStateListener = sessionStateListener;
	}

	@Override
	public ILoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(ILoginListener loginListener) {
		this.loginListener = loginListener;
	}

	@Override
	public IRelationshipJudge getRelationshipJudge() {
		return relationshipJudge;
	}

	public void setRelationshipJudge(IRelationshipJudge relationshipJudge) {
		this.relationshipJudge = relationshipJudge;
	}

	@Override
	public Map<String, Object> getExtendParams() {
		return extendParams;
	}

	public void setExtendParams(Map<String, Object> extendParams) {
		this.extendParams = extendParams;
	}

	@Override
	public IDownstreamCommandListener getDownstreamCommandListener() {
		return pushCommandListener;
	}

	public void setPushCommandListener(
			IDownstreamCommandListener pushCommandListener) {
		this.pushCommandListener = pushCommandListener;
	}

	@Override
	public ISecretKeyGennerator getSecretKeyGennerator() {
		return secretKeyGennerator;
	}

	public void setSecretKeyGennerator(
			ISecretKeyGennerator secretKeyGennerator) {
		this.secretKeyGennerator = secretKeyGennerator;
	}

	/**
	 * Returns the same listener as getDownstreamCommandListener.
	 */
	public IDownstreamCommandListener getPushCommandListener() {
		return pushCommandListener;
	}

	@Override
	public IEncryptor getEncryptor() {
		return encryptor;
	}

	public void setEncryptor(IEncryptor encryptor) {
		this.encryptor = encryptor;
	}

	@Override
	public boolean enableSSL() {
		return this.enableSSL;
	}

	/**
	 * Overload acting as the setter for the flag read by enableSSL().
	 */
	public void enableSSL(boolean enable) {
		this.enableSSL = enable;
	}

	/**
	 * The stream is held as given; nothing here opens, reads or closes it.
	 */
	@Override
	public InputStream certFileStream() {
		return this.certFileStream;
	}

	public void setCertFileStream(InputStream certFileStream) {
		this.certFileStream = certFileStream;
	}

	@Override
	public String getLogLevel() {
		return this.logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int[] getHeatbeatInterval() {
		// Returns the stored array itself, so changes to it affect this config.
		return heatbeatInterval;
	}

	public void setHeatbeatInterval(int[] heatbeatInterval) {
		// A null or empty array is ignored, keeping whatever intervals were set before, for
		// example a previous {30, 60} survives setHeatbeatInterval(new int[0]).
		if (heatbeatInterval == null || heatbeatInterval.length == 0)
			return;
		// Copying means later changes to the caller's array do not alter the stored intervals.
		this.heatbeatInterval = new int[heatbeatInterval.length];
		System.arraycopy(heatbeatInterval, 0, this.heatbeatInterval, 0,
				heatbeatInterval.length);
	}

	@Override
	public boolean enableChallengeCode() {
		return enableChallengeCode;
	}

	/**
	 * Overload acting as the setter for the flag read by enableChallengeCode().
	 */
	public void enableChallengeCode(boolean enableChallengeCode) {
		this.enableChallengeCode = enableChallengeCode;
	}

	public void setDisconnectCommandListener(
			IDisconnectCommandListener disconnectCommandListener) {
		this.disconnectCommandListener = disconnectCommandListener;
	}

	@Override
	public IDisconnectCommandListener getDisconnectCommandListener() {
		return disconnectCommandListener;
	}

}
