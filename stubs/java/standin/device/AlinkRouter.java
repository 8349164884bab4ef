/*
 * Stands in for the home router that answers the phone's router queries (UDP port 12588) on this
 * machine: getDevInfo gives its mac, name and model; getUuid with the right admin password gives
 * its uuid (base64). The phone's socket is bound to the same port, so the router's socket is
 * connected to the phone's address and the answers go out from another socket.
 */
package standin.device;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class AlinkRouter {
    public static final int PORT = 12588;
    public final String mac;
    public final String name;
    public final String model;
    public final String uuid;
    public final String adminPassword;
    private final DatagramChannel channel;
    private volatile boolean running = true;

    public AlinkRouter(String mac, String name, String model, String uuid, String adminPassword) throws Exception {
        this.mac = mac;
        this.name = name;
        this.model = model;
        this.uuid = uuid;
        this.adminPassword = adminPassword;
        final InetSocketAddress self = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT);
        channel = DatagramChannel.open();
        channel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
        channel.bind(self);
        channel.connect(self);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buf = ByteBuffer.allocate(4096);
                try (DatagramSocket reply = new DatagramSocket()) {
                    while (running) {
                        buf.clear();
                        channel.receive(buf);
                        JSONObject req = JSON.parseObject(new String(buf.array(), 0, buf.position(), "UTF-8"));
                        JSONObject data = new JSONObject();
                        JSONObject rsp = new JSONObject();
                        rsp.put("code", 0);
                        if ("getDevInfo".equals(req.getString("method"))) {
                            data.put("macAddr", AlinkRouter.this.mac);
                            data.put("devName", AlinkRouter.this.name);
                            data.put("model", AlinkRouter.this.model);
                        } else if ("getUuid".equals(req.getString("method"))) {
                            String pw = new String(Base64.decode(req.getString("pwSec"), Base64.NO_WRAP), "UTF-8");
                            if (AlinkRouter.this.adminPassword.equals(pw)) {
                                data.put("uuidSec", Base64.encodeToString(AlinkRouter.this.uuid.getBytes("UTF-8"), Base64.NO_WRAP));
                            } else {
                                rsp.put("code", 401);
                            }
                        } else {
                            continue;
                        }
                        rsp.put("data", data);
                        GatewayWifiModule.send(reply, rsp, self);
                    }
                } catch (Exception e) {
                    if (running) {
                        e.printStackTrace();
                    }
                }
            }
        }, "alink-router");
        t.setDaemon(true);
        t.start();
    }

    public void close() {
        running = false;
        try {
            channel.close();
        } catch (Exception e) {
            // closing
        }
    }
}
