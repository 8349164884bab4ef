/*
 * Exchanges JSON command datagrams with one host and port, and receives on a socket bound to that
 * same local port. The socket is created lazily by whichever method runs first. initSocket is
 * synchronized and the field is volatile, so pool threads share one socket. acquireUUID and
 * sendBindAuthToken resend their packet once a second until the calling thread is interrupted.
 * ackBindResul sends twice. recvData loops, passing each non-empty datagram to a listener.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class DeviceAuthUDPExecutor {
    /**
     * Gets each received datagram decoded as a string.
     */
    public interface IDeviceAuthUDPRecvListener {
        public void onReceive(String data);
    }

    private String host = null;
    private int port = -1;
    /**
     * Read without the lock as a fast check before initSocket is called.
     */
    private volatile DatagramSocket socket;
    private InetAddress address = null;
    /**
     * Holds the most recently built outgoing packet and is overwritten by each send method.
     */
    private DatagramPacket sendPacket = null;
    private DatagramPacket recvPacket = null;

    public DeviceAuthUDPExecutor(String host, int port) throws RuntimeException {
        this.host = host;
        this.port = port;
        // checkHostAndPort either throws or returns true, so construction fails with a
        // RuntimeException on bad input.
        if (!checkHostAndPort()) {
        }
    }

    private boolean checkHostAndPort() {
        if (TextUtils.isEmpty(host)) {
            throw new RuntimeException("DeviceAuthUDPExecutor,host empty");
        }
        // The range is inclusive, so both 0 and 65535 are accepted.
        if (port < 0 || port > 65535) {
            throw new RuntimeException("DeviceAuthUDPExecutor,port error");
        }
        return true;
    }

    // 用于发送和接收UDP消息
    private synchronized void initSocket() {
        // Checked again under the lock, so two threads racing in the methods below create only one
        // socket.
        if (socket != null) {
            return;
        }
        ALog.d("DeviceAuthUDPExecutor", "initSocket()");
        if (!checkHostAndPort()) {
            return;
        }
        DatagramSocket s = null;
        try {
            address = InetAddress.getByName(host);
            s = new DatagramSocket(null);
            // SO_REUSEADDR must be set before bind to take effect, which is why the socket is
            // built unbound with a null address.
            s.setReuseAddress(true);
            // Binds all local addresses on the same port number that packets are sent to, and
            // receives replies there.
            s.bind(new InetSocketAddress(port));
            socket = s;
            ALog.d("DeviceAuthUDPExecutor", "initSocket(),init done");
        } catch (Exception e) {
            // Closes the partly built socket and leaves the field null, so a later call tries
            // again. The wrapped exception reaches callers because their initSocket calls sit
            // outside their try blocks.
            if (s != null) {
                s.close();
            }
            ALog.d("DeviceAuthUDPExecutor", "initSocket(),error" + e);
            throw new RuntimeException(e);
        }
    }

    // 请求uuid。每秒请求一次。
    public void acquireUUID() throws RuntimeException {
        ALog.d("DeviceAuthUDPExecutor", "acquireUUID");
        if (socket == null) {
            initSocket();
        }
        try {
            String sendStr = "{\"method\":\"getUuid\"}";
            byte[] sendData = sendStr.getBytes("UTF-8");
            DatagramPacket uuidPacket = new DatagramPacket(sendData, sendData.length, address, port);
            sendPacket = uuidPacket;
            // The loop has no exit. Only an exception ends it, such as the InterruptedException
            // from Thread.sleep when the future is cancelled or the pool is shut down. That
            // exception is logged, and the method returns normally.
            while (true) {
                socket.send(uuidPacket);
                ALog.d("DeviceAuthUDPExecutor", "send 1 time");
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "acquireUUID(),error," + e);
        }
    }

    public void sendBindAuthToken(String authToken) throws RuntimeException {
        ALog.d("DeviceAuthUDPExecutor", "sendBindAuthToken()");
        if (TextUtils.isEmpty(authToken)) {
            throw new RuntimeException("DeviceAuthUDPExecutor,authToken is empty!");
        }

        if (socket == null) {
            initSocket();
        }
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("method", "setBindingAuthToken");
            map.put("authToken", authToken);
            // fastjson serialises the map into the setBindingAuthToken command, which carries the
            // token.
            String sendStr = new JSONObject(map).toJSONString();
            ALog.d("DeviceAuthUDPExecutor", "sendAuthToken()");
            byte[] sendData = sendStr.getBytes("UTF-8");
            DatagramPacket tokenPacket = new DatagramPacket(sendData, sendData.length, address, port);
            sendPacket = tokenPacket;

            while (true) {
                socket.send(tokenPacket);
                ALog.d("DeviceAuthUDPExecutor", "send 1 time");
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "sendBindAuthToken(),error," + e);
        }
    }

    public void ackBindResul() {
        ALog.d("DeviceAuthUDPExecutor", "ackBindResul");
        if (socket == null) {
            initSocket();
        }
        try {
            String sendStr = "{\"method\":\"notifyBindingResultResponse\",\"code\":\"0\"}";
            byte[] sendData = sendStr.getBytes("UTF-8");
            sendPacket = new DatagramPacket(sendData, sendData.length, address, port);
            socket.send(sendPacket);
            // The same ack goes out twice, 100 ms apart, so a single lost datagram does not lose
            // it.
            Thread.sleep(100);
            socket.send(sendPacket);
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "ackBindResul(),error," + e);
        }
    }

    public void recvData(IDeviceAuthUDPRecvListener listener) throws RuntimeException {
        ALog.d("DeviceAuthUDPExecutor", "recvData()");
        // checkHostAndPort throws rather than returning false, so bad settings raise an exception
        // here instead of returning quietly.
        if (listener == null || !checkHostAndPort()) {
            return;
        }
        if (socket == null) {
            initSocket();
        }
        try {
            // The 1024-byte buffer is reused for every receive, and longer datagrams are cut to
            // the buffer size.
            byte[] inBuf = new byte[1024];
            recvPacket = new DatagramPacket(inBuf, inBuf.length);
            String recvStr = null;
            while (true) {
                try {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv...");
                    socket.receive(recvPacket);
                } catch (Exception e) {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv error," + e);
                    // A failed receive is logged and the loop goes on waiting.
                    continue;
                }
                // Decoded with the platform default charset, which is UTF-8 on Android.
                recvStr = new String(recvPacket.getData(), recvPacket.getOffset(), recvPacket.getLength());
                if (!TextUtils.isEmpty(recvStr)) {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv=" + recvStr);
                    listener.onReceive(recvStr);
                }
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "recvData(),error," + e);
        }
    }

}
