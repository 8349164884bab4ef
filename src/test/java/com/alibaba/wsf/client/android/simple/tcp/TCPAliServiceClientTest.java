/*
 * setUp starts a fresh WsfServer on a free loopback port for each test, and tearDown stops it.
 * client() builds a simpletcp client against that server, with SSL, the JSON marshaller and an
 * optional heartbeat interval. The two network tests count the server's activations and heartbeats
 * to detect reconnects. The other three tests use RequestPayload, Cache and TaskExecutor directly
 * and never create a client.
 */
package com.alibaba.wsf.client.android.simple.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.wsf.client.android.DefaultAliServiceClientConfig;
import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.cache.Cache;
import com.alibaba.wsf.client.android.cache.CountingWeigher;
import com.alibaba.wsf.client.android.cache.ICacheStateListener;
import com.alibaba.wsf.client.android.factory.AliServiceClientFactory;
import com.alibaba.wsf.client.android.marshaller.JsonMarshaller;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.alibaba.wsf.client.android.task.ITaskInvoker;
import com.alibaba.wsf.client.android.task.Task;
import com.alibaba.wsf.client.android.task.TaskExecutor;
import com.alibaba.wsf.common.RequestPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import standin.wsf.WsfServer;

/**
 * The channel client against the stand-in server on loopback: a lost link and an unanswered
 * heartbeat both end in a new activation. Also the parts under it: payload decoding, the response
 * cache and a task's sync.
 */
public class TCPAliServiceClientTest {
    /**
     * A complete request calling open.getAlinkTime with token "t". The server's reply carries
     * result.code, which code() reads.
     */
    private static final String TIME = "{\"id\":1,\"method\":\"open.getAlinkTime\",\"params\":{},\"request\":{\"token\":\"t\"}}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private WsfServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the operating system choose a free port, which is read back through
        // server.address().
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
        // The certificate path is relative, so the tests must run with the module directory as the
        // working directory.
        config.setCertFileStream(new FileInputStream("src/main/assets/cacert_release.pem"));
        config.setMarshaller(JsonMarshaller.getInstance());
        config.setHeatbeatInterval(heartbeat);
        return AliServiceClientFactory.createAliServiceClient(config);
    }

    private static String code(String reply) {
        // Throws NullPointerException if the reply has no result object, which fails the test.
        return JSON.parseObject(reply).getJSONObject("result").getString("code");
    }

    @Test
    public void lostConnectionIsReopenedByTheNextRequest() throws Exception {
        IAliServiceClient client = client(null);
        assertEquals("1000", code(client.syncRequest(new SimpleRequest("alink", "request", TIME), String.class)));

        server.dropConnections();
        // The pause gives the client time to notice the closed socket before the next request.
        Thread.sleep(500);

        assertEquals("1000", code(client.syncRequest(new SimpleRequest("alink", "request", TIME), String.class)));
        // Two activations are expected: one for the first request and one made by the second
        // request after the drop.
        assertEquals(2, server.activations.get());
    }

    @Test
    public void unansweredHeartbeatReconnects() throws Exception {
        // With heartbeats left unanswered, the client has to detect the dead link on its own.
        server.answerHeartbeats = false;
        IAliServiceClient client = client(new int[] { 2 });
        client.syncRequest(new SimpleRequest("alink", "request", TIME), String.class);

        // the interval counts in seconds from the last write
        Thread.sleep(1000);
        // One second is shorter than the two-second interval, so no heartbeat should have been
        // sent yet.
        assertEquals(0, server.heartbeats.get());

        // Polls every 100 ms for up to 20 s instead of sleeping once, so the test ends as soon as
        // the reconnect happens.
        long end = System.currentTimeMillis() + 20000;
        while (server.activations.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(server.heartbeats.get() >= 1);
        // Exactly two activations means one reconnect within the wait, not a series of them.
        assertEquals(2, server.activations.get());
    }

    @Test
    public void payloadReadsBackLongFieldsAndEmptyParametersInPlace() throws Exception {
        // Builds 200 's' characters by replacing the null characters of a new char array.
        String session = new String(new char[200]).replace('\0', 's');
        byte[] command = "{}".getBytes("UTF-8");
        // The first parameter is null and the second is the command, so decoding must keep the
        // empty slot and leave the command at index 1.
        RequestPayload payload = RequestPayload.create(new RequestPayload("alink.push", session, "d", null,
                Arrays.asList(null, command)).getBytes("UTF-8"), "UTF-8");
        assertEquals(session, payload.getSessionId());
        assertArrayEquals(command, payload.getParams().get(1));
    }

    @Test
    public void overwritingAnEntryEvictsNoOther() {
        // Key 1 is written three times before key 2 arrives. The assertion expects those
        // overwrites not to count as separate entries that would push key 1 out.
        Cache<Integer, String> cache = new Cache<Integer, String>(new CountingWeigher(2),
                ICacheStateListener.LAZY_CACHE_STATE_LISTENER);
        cache.put(1, "a");
        cache.put(1, "b");
        cache.put(1, "c");
        cache.put(2, "d");
        assertEquals("c", cache.get(1));
    }

    @Test
    public void syncRethrowsTheTaskFailure() throws Exception {
        ITaskInvoker failing = new ITaskInvoker() {
            @Override
            public <R> R invoke(Object action, Class<R> returnType) {
                throw new IllegalStateException("down");
            }
        };
        try {
            // sync must wait for the failing invoke and wrap its exception; reaching fail means
            // sync returned normally.
            new TaskExecutor(null).execute(new Task("r", failing, ICallBack.LAZY_CALL_BACK, "t", true)).sync();
            fail("no failure");
        } catch (ExecutionException e) {
            // The invoker's exception is the cause, with its message unchanged.
            assertEquals("down", e.getCause().getMessage());
        }
    }
}
