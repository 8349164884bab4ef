/*
 * Stands in for the gateway's Wi-Fi module (the device being provisioned), on this machine only.
 * It hears what the phone sends - the broadcast frame carried in datagram lengths, the SoftAP TCP
 * message, the phone-hotspot UDP commands and the binding-auth UDP messages - and answers as the
 * device does: once it has Wi-Fi settings that match its router it tells the phone on UDP 65123
 * (until the phone acks on 65126) and then reports itself to the stand-in cloud as an enrollee; a
 * binding auth token the phone hands it goes to the cloud as well. It announces
 * itself over mDNS on the loopback interface.
 */
package standin.device;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import standin.cloud.CloudServer;

public class GatewayWifiModule {
    static final Charset UTF8 = Charset.forName("UTF-8");
    public static final int BASE_PORT = 50000;
    public static final int SYNC_LENGTH = 1248;

    public final InetAddress host;
    public final String model;
    public final String mac;
    public final String sn;
    // 设备上报的协议版本：null 为1.0，"1.1"，"1.6"
    public String version = "1.6";
    // 路由器的WIFI；为 null 时接受任何WIFI
    public String routerSsid;
    public String routerPassword;
    // 手机热点配网：设备看到的WIFI列表，security 与密码加密密钥
    public List<JSONObject> visibleWifi = new ArrayList<>();
    public String security = "0";
    public String aesKey = "";

    public volatile String receivedSsid;
    public volatile String receivedPassword;
    public volatile String receivedBssid;
    public volatile boolean acked;
    public final List<String> authMessages = Collections.synchronizedList(new ArrayList<String>());

    private volatile boolean running = true;
    private final List<AutoCloseable> closeables = Collections.synchronizedList(new ArrayList<AutoCloseable>());

    public GatewayWifiModule(String model, String mac, String sn) throws Exception {
        this.host = InetAddress.getByName("127.0.0.1");
        this.model = model;
        this.mac = mac;
        this.sn = sn;
    }

    // ---------- 广播配网：帧在包长度里 ----------

    /**
     * Listens on every port the phone's broadcast sender uses (base+1 .. base+9999) on loopback.
     * A frame starts after three datagrams of SYNC_LENGTH; each following datagram of length n
     * carries the byte n-1; the first byte is the frame length.
     */
    public void listenBroadcast() throws Exception {
        final Selector selector = Selector.open();
        closeables.add(selector);
        for (int seq = 1; seq < 10000; seq++) {
            try {
                DatagramChannel ch = DatagramChannel.open();
                ch.setOption(StandardSocketOptions.SO_REUSEADDR, true);
                ch.bind(new InetSocketAddress(host, BASE_PORT + seq));
                ch.configureBlocking(false);
                ch.register(selector, SelectionKey.OP_READ, BASE_PORT + seq);
                closeables.add(ch);
            } catch (Exception e) {
                // port taken by another socket: that datagram is lost and the frame comes again
            }
        }
        thread("bc-listen", new Runnable() {
            @Override
            public void run() {
                ByteBuffer buf = ByteBuffer.allocate(2048);
                List<int[]> ready = new ArrayList<>();
                int lastPort = BASE_PORT;
                int syncCount = 0;
                ByteArrayOutputStream frame = null;
                try {
                    while (running) {
                        if (selector.select(200) == 0) {
                            continue;
                        }
                        ready.clear();
                        for (SelectionKey key : selector.selectedKeys()) {
                            buf.clear();
                            InetSocketAddress from = (InetSocketAddress) ((DatagramChannel) key.channel()).receive(buf);
                            if (from != null) {
                                ready.add(new int[]{(Integer) key.attachment(), buf.position()});
                                phoneAddress = from.getAddress();
                            }
                        }
                        selector.selectedKeys().clear();
                        final int base = lastPort;
                        Collections.sort(ready, (a, b) -> ((a[0] - base + 10000) % 10000) - ((b[0] - base + 10000) % 10000));
                        for (int[] p : ready) {
                            lastPort = p[0];
                            if (p[1] == SYNC_LENGTH) {
                                syncCount++;
                                frame = syncCount >= 3 ? new ByteArrayOutputStream() : null;
                                continue;
                            }
                            syncCount = 0;
                            if (frame == null) {
                                continue;
                            }
                            frame.write(p[1] - 1);
                            byte[] f = frame.toByteArray();
                            if (f.length == (f[0] & 0xFF)) {
                                frame = null;
                                if (decodeFrame(f)) {
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    volatile InetAddress phoneAddress;

    private boolean decodeFrame(byte[] f) {
        int n = f.length;
        int crc = 0;
        for (int k = 0; k < n - 2; k++) {
            crc = (crc + (f[k] & 0xFF)) & 0xFFFF;
        }
        if ((f[n - 2] & 0x7F) != ((crc >> 7) & 0x7F) || (f[n - 1] & 0x7F) != (crc & 0x7F)) {
            return false;
        }
        int flag = f[1] & 0xFF;
        boolean hasSsid = (flag & 1) != 0;
        int pos = 2;
        String ssid = null;
        int ssidLen = 0;
        if (hasSsid) {
            ssidLen = f[pos++] & 0xFF;
        }
        int pwdLen = f[pos++] & 0xFF;
        if (hasSsid) {
            byte[] s = new byte[ssidLen];
            System.arraycopy(f, pos, s, 0, ssidLen);
            pos += ssidLen;
            ssid = new String((flag & 0x20) != 0 ? unpack6(s) : plus32(s), UTF8);
        }
        byte[] p = new byte[pwdLen];
        System.arraycopy(f, pos, p, 0, pwdLen);
        receiveWifiSettings(ssid, new String(plus32(p), UTF8), null, phoneAddress);
        return true;
    }

    private static byte[] plus32(byte[] in) {
        byte[] out = new byte[in.length];
        for (int k = 0; k < in.length; k++) {
            out[k] = (byte) ((in[k] & 0xFF) + 32);
        }
        return out;
    }

    // 6位一组打包的字节（低位在前）还原为8位字节
    private static byte[] unpack6(byte[] in) {
        byte[] out = new byte[in.length * 6 / 8];
        for (int bit = 0; bit < out.length * 8; bit++) {
            int v = (in[bit / 6] >> (bit % 6)) & 1;
            out[bit / 8] |= (byte) (v << (bit % 8));
        }
        return out;
    }

    // ---------- SoftAP：TCP 65125 ----------

    public void listenSoftAp() throws Exception {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, 65125));
        closeables.add(server);
        thread("softap", new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try (Socket s = server.accept()) {
                        String msg = readUntilBrace(s.getInputStream());
                        JSONObject obj = JSON.parseObject(msg);
                        OutputStream out = s.getOutputStream();
                        out.write("{\"code\":0,\"msg\":\"ok\"}".getBytes(UTF8));
                        out.flush();
                        receiveWifiSettings(obj.getString("ssid"), obj.getString("passwd"), obj.getString("bssid"), s.getInetAddress());
                    } catch (Exception e) {
                        if (running) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private static String readUntilBrace(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            sb.append(new String(buf, 0, n, UTF8));
            if (sb.toString().trim().endsWith("}")) {
                break;
            }
        }
        return sb.toString();
    }

    // ---------- 连上路由器后通知手机（65123），等手机确认（65126） ----------

    public void receiveWifiSettings(String ssid, String password, String bssid, final InetAddress phone) {
        receivedSsid = ssid;
        receivedPassword = password;
        receivedBssid = bssid;
        if ((routerSsid != null && !routerSsid.equals(ssid)) || (routerPassword != null && !routerPassword.equals(password))) {
            return; // 连不上路由器，设备保持沉默
        }
        thread("notify", new Runnable() {
            @Override
            public void run() {
                notifyPhone(phone);
            }
        });
    }

    private void notifyPhone(InetAddress phone) {
        JSONObject msg = new JSONObject();
        msg.put("model", model);
        if (version == null) {
            msg.put("mac", mac);
            msg.put("sn", sn);
        } else if ("1.1".equals(version)) {
            msg.put("version", version);
            msg.put("macAddr", mac);
        } else {
            msg.put("version", version);
            msg.put("mac", mac);
            msg.put("sn", sn);
        }
        try (DatagramSocket ack = new DatagramSocket(null); DatagramSocket send = new DatagramSocket()) {
            ack.setReuseAddress(true);
            ack.bind(new InetSocketAddress(host, 65126));
            ack.setSoTimeout(500);
            byte[] b = msg.toJSONString().getBytes(UTF8);
            for (int i = 0; i < 60 && running && !acked; i++) {
                send.send(new DatagramPacket(b, b.length, phone, 65123));
                try {
                    DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                    ack.receive(p);
                    JSONObject a = JSON.parseObject(new String(p.getData(), 0, p.getLength(), UTF8));
                    // 手机确认的是本设备发出的通知（原样带回并加 status）
                    acked = "success".equals(a.getString("status")) && mac.equals(a.getString(a.containsKey("macAddr") ? "macAddr" : "mac"));
                } catch (java.net.SocketTimeoutException e) {
                    // 手机还没收到，再发
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (acked && CloudServer.port() != 0) {
            CloudServer.enrolleeOnline(model, mac, sn);
        }
    }

    // ---------- mDNS 与绑定认证（UDP） ----------

    /**
     * Announces _alinkdevice-info._tcp (version, macAddr, sn, model, devName) and, for 1.1, the
     * _alinkdevice-auth._udp service on authPort, and answers the phone's auth messages there.
     * The phone binds the same port, so the device's socket is connected to the phone's address
     * and the answers go out from another socket.
     */
    public void announce(String mdnsVersion, int authPort, final String uuid, final boolean bindOk) throws Exception {
        JmDNS jmdns = JmDNS.create(host, "gw-" + sn);
        closeables.add(jmdns);
        Map<String, String> txt = new HashMap<>();
        txt.put("version", mdnsVersion);
        txt.put("macAddr", mac);
        txt.put("sn", sn);
        txt.put("model", model);
        txt.put("devName", "gateway");
        String name = "gw" + sn;
        jmdns.registerService(ServiceInfo.create("_alinkdevice-info._tcp.local.", name, authPort, 0, 0, txt));
        if ("1.1".equals(mdnsVersion)) {
            Map<String, String> authTxt = new HashMap<>();
            authTxt.put("version", "1.1");
            jmdns.registerService(ServiceInfo.create("_alinkdevice-auth._udp.local.", name, authPort, 0, 0, authTxt));
            final DatagramChannel ch = DatagramChannel.open();
            ch.setOption(StandardSocketOptions.SO_REUSEADDR, true);
            ch.bind(new InetSocketAddress(host, authPort));
            ch.connect(new InetSocketAddress(host, authPort));
            closeables.add(ch);
            final InetSocketAddress phone = new InetSocketAddress(host, authPort);
            thread("auth", new Runnable() {
                @Override
                public void run() {
                    ByteBuffer buf = ByteBuffer.allocate(2048);
                    try (DatagramSocket reply = new DatagramSocket()) {
                        while (running) {
                            buf.clear();
                            ch.receive(buf);
                            String m = new String(buf.array(), 0, buf.position(), UTF8);
                            authMessages.add(m);
                            JSONObject obj = JSON.parseObject(m);
                            String method = obj.getString("method");
                            JSONObject r = new JSONObject();
                            if ("getUuid".equals(method)) {
                                r.put("method", "getUuidResult");
                                r.put("uuid", uuid);
                            } else if ("setBindingAuthToken".equals(method)) {
                                if (bindOk) {
                                    CloudServer.authorizeBinding(uuid, obj.getString("authToken"));
                                }
                                r.put("method", "setBindingAuthTokenResult");
                                r.put("code", bindOk ? "0" : "1");
                            } else {
                                continue;
                            }
                            send(reply, r, phone);
                        }
                    } catch (Exception e) {
                        if (running) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // ---------- 手机热点配网：UDP 65128 ----------

    public void listenPhoneAp() throws Exception {
        final DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, 65128));
        closeables.add(socket);
        thread("phoneap", new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
                        socket.receive(p);
                        JSONObject obj = JSON.parseObject(new String(p.getData(), 0, p.getLength(), UTF8));
                        String method = obj.getString("method");
                        JSONObject r = new JSONObject();
                        if ("getDeviceInfo".equals(method)) {
                            r.put("method", "getDeviceInfoResult");
                            r.put("sn", sn);
                            r.put("ip", host.getHostAddress());
                            r.put("model", model);
                            r.put("security", security);
                        } else if ("getWifiList".equals(method)) {
                            r.put("method", "getWifiListResult");
                            r.put("id", obj.getString("id"));
                            r.put("list", new JSONArray(new ArrayList<Object>(visibleWifi)));
                        } else if ("switchAp".equals(method)) {
                            String pwd = decrypt(obj.getString("passwd"), obj.getString("encrypted"));
                            r.put("method", "switchApResult");
                            boolean ok = routerSsid == null || (routerSsid.equals(obj.getString("ssid")) && routerPassword.equals(pwd));
                            r.put("code", ok ? "0" : "1");
                            r.put("msg", ok ? "ok" : "wrong_password");
                            receivedSsid = obj.getString("ssid");
                            receivedPassword = pwd;
                        } else {
                            continue;
                        }
                        send(socket, r, new InetSocketAddress(p.getAddress(), p.getPort()));
                    } catch (Exception e) {
                        if (running) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private String decrypt(String pwd, String encrypted) throws Exception {
        if ("1".equals(encrypted) || "2".equals(encrypted)) {
            SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(UTF8), "AES");
            Cipher cipher;
            byte[] data;
            if ("1".equals(encrypted)) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
                data = Base64.decode(pwd, Base64.NO_WRAP);
            } else {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                data = new byte[pwd.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) Integer.parseInt(pwd.substring(i * 2, i * 2 + 2), 16);
                }
            }
            return new String(cipher.doFinal(data), UTF8);
        }
        return pwd;
    }

    // ---------- 工具 ----------

    static void send(DatagramSocket socket, JSONObject msg, InetSocketAddress to) throws Exception {
        byte[] b = msg.toJSONString().getBytes(UTF8);
        socket.send(new DatagramPacket(b, b.length, to));
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, "gw-" + name);
        t.setDaemon(true);
        t.start();
    }

    public void close() {
        running = false;
        synchronized (closeables) {
            for (AutoCloseable c : closeables) {
                try {
                    c.close();
                } catch (Exception e) {
                    // closing
                }
            }
            closeables.clear();
        }
    }
}
