/*
 * A request for the persistent channel: the payload to marshal, the service it goes to, the
 * caller's context object, and whether it is sent without waiting for a session.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import com.aliyun.alink.sdk.net.anet.api.ARequest;

public class PersistentRequest extends ARequest {
    public Object payloadObj;
    public String serviceName = "alink";
    public Object context;
    public boolean force;
}
