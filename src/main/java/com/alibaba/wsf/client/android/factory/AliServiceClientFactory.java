/*
 * Turns a client configuration into a client for its protocol. getAliServiceClient keeps one
 * client per configuration in a static map, while createAliServiceClient builds a new one on every
 * call. Lookups in the map go by the configuration's equals and hashCode.
 */
package com.alibaba.wsf.client.android.factory;

import com.alibaba.wsf.client.android.AbstractAliServiceClient;
import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.IAliServiceClientConfig;
import com.alibaba.wsf.client.android.http.AliServiceHttpClient;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.simple.http.AliServiceSimpleClient;
import com.alibaba.wsf.client.android.simple.tcp.TCPAliServiceClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AliServiceClientFactory {

    private static Map<IAliServiceClientConfig, IAliServiceClient> clients = new ConcurrentHashMap<IAliServiceClientConfig, IAliServiceClient>();

    /**
     * Uses double-checked locking. The unlocked read serves repeat calls without contention, and
     * the check repeated under the class lock stops two threads from each creating a client for
     * the same configuration. A null configuration makes ConcurrentHashMap.get throw
     * NullPointerException before creation is reached.
     */
    public static IAliServiceClient getAliServiceClient(IAliServiceClientConfig clientConfig) {
        IAliServiceClient service = clients.get(clientConfig);
        if (service == null) {
            synchronized (AliServiceClientFactory.class) {
                service = clients.get(clientConfig);
                if (service == null) {
                    service = createAliServiceClient(clientConfig);
                    clients.put(clientConfig, service);
                }
            }

        }
        return service;
    }

    public static IAliServiceClient createAliServiceClient(IAliServiceClientConfig clientConfig) {
        if (clientConfig == null) {
            throw new IllegalArgumentException("Conifg could not be null!");
        }
        String protocol = clientConfig.getProtocol();
        if (protocol == null) {
            throw new IllegalArgumentException("protocol defined in conifg could not be null!");
        }
        // Each creation resets the process-wide default log level, so the configuration created
        // last decides it.
        LoggerFactory.setDefaultLoglevel(clientConfig.getLogLevel());
        AbstractAliServiceClient<?, ?> client = null;
        // Protocol names match regardless of case: "simple", "http" and "simpletcp". Any other
        // name throws, and nothing is cached.
        if (protocol.equalsIgnoreCase("simple")) {
            client = new AliServiceSimpleClient(clientConfig);
        } else if (protocol.equalsIgnoreCase("http")) {
            client = new AliServiceHttpClient(clientConfig);
        } else if (protocol.equalsIgnoreCase("simpletcp")) {
            client = new TCPAliServiceClient(clientConfig);
        } else {
            throw new UnsupportedOperationException("Get ali service client failed . Protocol " + protocol
                    + " is not support yet!");
        }

        return client;
    }

}
