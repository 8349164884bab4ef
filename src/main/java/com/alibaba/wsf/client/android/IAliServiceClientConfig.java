/*
 * Settings a client needs at construction; AbstractAliServiceClient reads the marshaller and
 * relationship judge from it, and the remaining accessors expose connection, security, listener
 * and logging options.
 */
package com.alibaba.wsf.client.android;

import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.task.IRelationshipJudge;
import com.alibaba.wsf.common.IEncryptor;

import java.io.InputStream;
import java.util.Map;

/**
 * 用于初始化一个WSF的客户端的配置项
 *
 */
public interface IAliServiceClientConfig {

    public String getProtocol();

    public String getHost();

    public String getTempWorkPath();

    public IMarshaller getMarshaller();

    public ISessionStateListener getSessionStateListener();

    public ILoginListener getLoginListener();

    public IRelationshipJudge getRelationshipJudge();

    public Map<String, Object> getExtendParams();

    /**
     * Wildcard type lets implementations return a listener for any command type.
     */
    public IDownstreamCommandListener<?> getDownstreamCommandListener();

    public ISecretKeyGennerator getSecretKeyGennerator();

    public IEncryptor getEncryptor();

    public boolean enableSSL();

    public InputStream certFileStream();

    public String getLogLevel();

    /**
     * May be null when no intervals were configured.
     */
    public int[] getHeatbeatInterval();

    public boolean enableChallengeCode();

    public IDisconnectCommandListener getDisconnectCommandListener();

}
