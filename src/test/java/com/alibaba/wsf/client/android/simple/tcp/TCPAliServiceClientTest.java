package com.alibaba.wsf.client.android.simple.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.wsf.client.android.DefaultAliServiceClientConfig;
import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.factory.AliServiceClientFactory;
import com.alibaba.wsf.client.android.marshaller.JsonMarshaller;
import com.alibaba.wsf.client.android.simple.SimpleRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.FileInputStream;

import standin.wsf.WsfServer;

/**
 * The channel client against the stand-in server on loopback: a lost link and an unanswered
 * heartbeat both end in a new activation.
 */
public class TCPAliServiceClientTest {
    private static final String TIME = "{\"id\":1,\"method\":\"open.getAlinkTime\",\"params\":{},\"request\":{\"token\":\"t\"}}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private WsfServer server;

    @Before
    public void setUp() throws Exception {
        server = WsfServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IAliServiceClient client(int[] heartbeat) throws Exception {
        DefaultAliServiceClientConfig config = new DefaultAliServiceClientConfig();
        config.setProtocol("simpletcp");
        config.setHost(server.address());
        config.setTempWorkPath(temp.getRoot().getPath());
        config.enableSSL(true);
        config.setCertFileStream(new FileInputStream("src/main/assets/cacert_release.pem"));
        config.setMarshaller(JsonMarshaller.getInstance());
        config.setHeatbeatInterval(heartbeat);
        return AliServiceClientFactory.createAliServiceClient(config);
    }

    private static String code(String reply) {
        return JSON.parseObject(reply).getJSONObject("result").getString("code");
    }

    @Test
    public void lostConnectionIsReopenedByTheNextRequest() throws Exception {
        IAliServiceClient client = client(null);
        assertEquals("1000", code(client.syncRequest(new SimpleRequest("alink", "request", TIME), String.class)));

        server.dropConnections();
        Thread.sleep(500);

        assertEquals("1000", code(client.syncRequest(new SimpleRequest("alink", "request", TIME), String.class)));
        assertEquals(2, server.activations.get());
    }

    @Test
    public void unansweredHeartbeatReconnects() throws Exception {
        server.answerHeartbeats = false;
        IAliServiceClient client = client(new int[] { 2 });
        client.syncRequest(new SimpleRequest("alink", "request", TIME), String.class);

        // the interval counts in seconds from the last write
        Thread.sleep(1000);
        assertEquals(0, server.heartbeats.get());

        long end = System.currentTimeMillis() + 20000;
        while (server.activations.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(server.heartbeats.get() >= 1);
        assertEquals(2, server.activations.get());
    }
}
