/*
 * Stand-in for the cloud's persistent-channel server (the WSF "simpletcp" service the SDK's
 * WSFNet connects to). TLS on 127.0.0.1 with the self-signed key pair in stubs/data/wsf-standin.p12,
 * whose certificate the app ships as assets/cacert_release.pem and cacert_dev.pem. It speaks the
 * client's frames (com.alibaba.wsf.common): answers activation (one session per connection),
 * heartbeats and requests ("alink.request" carrying an ALink JSON-RPC text: user.channel.bind /
 * unbind, open.getAlinkTime; no token gives code 3084), and pushes downstream commands to the
 * connections a user has bound with user.channel.bind; the stand-in cloud's status changes go
 * down as open.callback.unify.deviceStatusChange.
 *
 * start() runs the one server at the port of the app's setting WSFConfigure.wsfHostAddress
 * (127.0.0.1:30443 unless "wsf.host" says otherwise); start(0) runs another on a free port.
 */
package standin.wsf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wsf.common.ActiveRequestPayload;
import com.alibaba.wsf.common.ActiveResponsePayload;
import com.alibaba.wsf.common.IPayload;
import com.alibaba.wsf.common.MessageType;
import com.alibaba.wsf.common.RequestPayload;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;
import com.aliyun.alink.sdk.net.anet.wsf.WSFConfigure;

import standin.cloud.CloudServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class WsfServer {

    public static final String KEYSTORE = "stubs/data/wsf-standin.p12";
    private static final char[] PASSWORD = "standin".toCharArray();

    /** The server at the setting's port; the cloud's status hook pushes through it. */
    private static volatile WsfServer current;

    public volatile boolean answerHeartbeats = true;
    /** ALink methods received, in order. */
    public final List<String> methods = new CopyOnWriteArrayList<String>();
    public final AtomicInteger activations = new AtomicInteger();
    public final AtomicInteger heartbeats = new AtomicInteger();

    private final SSLServerSocket serverSocket;
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    private final Set<String> sessions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger pushIds = new AtomicInteger(1 << 24);

    private WsfServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(KEYSTORE));
        try {
            keyStore.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static synchronized WsfServer start() throws Exception {
        if (current == null) {
            String host = WSFConfigure.wsfHostAddress;
            current = start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
            CloudServer.addStatusListener(new CloudServer.StatusListener() {
                @Override
                public void onStatusChange(String userId, String uuid, JSONObject data) {
                    deviceStatusChanged(userId, uuid, CloudServer.device(uuid).getJSONObject("status"));
                }
            });
        }
        return current;
    }

    public static WsfServer start(int port) throws Exception {
        final WsfServer server = new WsfServer(port);
        daemon("WsfServer-accept", new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        });
        return server;
    }

    /** host:port, the form WSFConfigure.wsfHostAddress takes. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        dropConnections();
        synchronized (WsfServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    /** Closes every open connection, as a lost link would. */
    public void dropConnections() {
        for (Conn conn : conns) {
            conn.close();
        }
    }

    /** Sends a downstream command to each connection bound by account (null: every bound one). */
    public int push(String account, String command) {
        int sent = 0;
        List<byte[]> params = Collections.singletonList(JSON.toJSONString(command).getBytes(StandardCharsets.UTF_8));
        for (Conn conn : conns) {
            if (conn.account != null && (account == null || account.equals(conn.account))) {
                RequestPayload payload = new RequestPayload("alink.push", conn.session, conn.device, null, params);
                if (conn.send(MessageType.Request.getNum(), pushIds.incrementAndGet(), payload)) {
                    sent++;
                }
            }
        }
        return sent;
    }

    /**
     * A device's status changed in the stand-in cloud, so its user hears
     * open.callback.unify.deviceStatusChange {uuid, data: the device's whole status}.
     */
    private static void deviceStatusChanged(String account, String uuid, Object status) {
        WsfServer server = current;
        if (server != null) {
            JSONObject params = new JSONObject();
            params.put("uuid", uuid);
            params.put("data", status);
            JSONObject command = new JSONObject();
            command.put("method", "open.callback.unify.deviceStatusChange");
            command.put("params", params);
            server.push(account, command.toJSONString());
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Conn conn = new Conn(serverSocket.accept());
                conns.add(conn);
                daemon("WsfServer-conn", new Runnable() {
                    @Override
                    public void run() {
                        conn.readLoop();
                    }
                });
            } catch (IOException e) {
                // closed
            }
        }
    }

    private JSONObject call(Conn conn, JSONObject alink) {
        String method = alink.getString("method");
        methods.add(String.valueOf(method));
        JSONObject request = alink.getJSONObject("request");
        JSONObject result = new JSONObject();
        if (request == null || request.getString("token") == null || request.getString("token").isEmpty()) {
            result.put("code", "3084");
            result.put("msg", "login token illegal");
        } else if ("user.channel.bind".equals(method)) {
            conn.account = request.getString("account");
            result.put("code", "1000");
        } else if ("user.channel.unbind".equals(method)) {
            conn.account = null;
            result.put("code", "1000");
        } else if ("open.getAlinkTime".equals(method)) {
            JSONObject data = new JSONObject();
            data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            result.put("code", "1000");
            result.put("data", data);
        } else {
            result.put("code", "3000");
            result.put("msg", "no such method: " + method);
        }
        JSONObject reply = new JSONObject();
        reply.put("id", alink.get("id"));
        reply.put("result", result);
        return reply;
    }

    private class Conn {
        final Socket socket;
        final OutputStream out;
        volatile String session;
        volatile String device;
        volatile String account;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] magic = new byte[4];
                while (true) {
                    in.readFully(magic);
                    if (!Arrays.equals(magic, SimpleMessage.MAGIC_CODE)) {
                        break;
                    }
                    byte[] payload = new byte[in.readInt() - 13];
                    int type = in.readByte() & 0x0F;
                    int id = in.readInt();
                    in.readFully(payload);
                    handle(type, id, payload);
                }
            } catch (IOException e) {
                // peer gone
            } finally {
                close();
            }
        }

        void handle(int type, int id, byte[] payload) throws IOException {
            if (type == MessageType.ActiveRequest.getNum()) {
                ActiveRequestPayload active = ActiveRequestPayload.create(payload, "UTF-8");
                activations.incrementAndGet();
                device = active.getDeviceId() != null ? active.getDeviceId() : "dev" + ids.incrementAndGet();
                if (active.getSessionId() != null && !sessions.contains(active.getSessionId())) {
                    send(MessageType.ActiveRespone.getNum(), id,
                            new ActiveResponsePayload(ResultCode.sessionInvalid.getCode(), device));
                    return;
                }
                session = active.getSessionId() != null ? active.getSessionId() : "sess" + ids.incrementAndGet();
                sessions.add(session);
                send(MessageType.ActiveRespone.getNum(), id, new ActiveResponsePayload(ResultCode.right.getCode(), device));
            } else if (type == MessageType.HeartbeatRequest.getNum()) {
                heartbeats.incrementAndGet();
                if (answerHeartbeats) {
                    send(MessageType.HeartbeatResponse.getNum(), id, null);
                }
            } else if (type == MessageType.Request.getNum()) {
                RequestPayload request = RequestPayload.create(payload, "UTF-8");
                String text = JSON.parseObject(request.getParams().get(0), String.class);
                JSONObject reply = call(this, JSON.parseObject(text));
                send(MessageType.Response.getNum(), id, new ResponsePayload(ResultCode.right.getCode(), session, device,
                        reply.toJSONString().getBytes(StandardCharsets.UTF_8)));
            }
            // a Response is the client's answer to a push: nothing more to do
        }

        synchronized boolean send(int type, int id, IPayload payload) {
            byte[] body = payload == null ? null : payload.getBytes("UTF-8");
            int length = 13 + (body == null ? 0 : body.length);
            ByteBuffer frame = ByteBuffer.allocate(length);
            frame.put(SimpleMessage.MAGIC_CODE).putInt(length).put((byte) (SimpleMessage.VERSION_1 << 4 | type)).putInt(id);
            if (body != null) {
                frame.put(body);
            }
            try {
                out.write(frame.array());
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
