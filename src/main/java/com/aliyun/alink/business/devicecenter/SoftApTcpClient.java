/*
 * Sends a map as one JSON message to a device over TCP port 65125 and reads back its reply.
 * sendAndReceive tries to connect up to five times, with a 10 s timeout and 1.5 s pauses.
 * writeAndRead then writes the JSON and reads 1024-byte chunks until a chunk ends in "}", the
 * stream ends or a read fails. The socket is closed on every path.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SoftApTcpClient {
    public final int port = 65125;
    public final int maxRetries = 5;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private String host = "";
    private Map data;

    private byte[] buffer;
    private Exception readError;

    /**
     * Only the log gets a copy with passwd masked; the original map, with the real password, is
     * kept for sending.
     */
    public SoftApTcpClient(String ip, Map data) {
        // 日志中隐去WiFi密码
        Map<Object, Object> logData = data == null ? null : new HashMap<Object, Object>(data);
        if (logData != null && logData.containsKey("passwd")) {
            logData.put("passwd", "******");
        }
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "data=" + JSON.toJSONString(logData));
        this.buffer = new byte[1024];
        this.host = ip;
        this.data = data;
    }

    public String sendAndReceive() throws IOException {
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect begin!");
        int count = 0;

        // After five failed connects the loop ends with the socket closed, and writeAndRead then
        // throws an IOException.
        while (count < this.maxRetries) {
            count += 1;
            try {
                socket = new Socket();
                socket.setReuseAddress(true);
                InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(this.host), port);
                socket.connect(socketAddress, 10000);
                // With a 10 s read timeout, a device that stays silent makes the read throw, and
                // writeAndRead turns that into an IOException.
                socket.setSoTimeout(10000);
                ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect ok");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect fail,time = " + count);
                this.close();
                ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect fail,closeStream");
                try {
                    Thread.sleep(1500);
                } catch (Exception ei) {
                }
            }
        }

        String rsp;
        try {
            rsp = writeAndRead();
        } finally {
            this.close();
        }
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "rsp=" + rsp);
        return rsp;
    }

    private String writeAndRead() throws IOException {
        if (socket != null && !socket.isClosed()) {
            this.readError = null;
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
            // getBytes without a charset uses the platform default, and the JSON is sent with no
            // terminator or length prefix.
            this.outputStream.write(JSON.toJSONString(this.data).getBytes());
            ALog.d("AlinkDC_AlinkSoftAPTCPClient", "writeAndRead(),write done");
            StringBuilder sb = new StringBuilder();
            while (true) {
                int count = readFromSocket();
                // A count of 0 or -1 ends reading. If an error was recorded it becomes an
                // IOException; at a plain end of stream, whatever was read so far is returned,
                // possibly an empty string.
                if (count <= 0) {
                    if (this.readError != null) {
                        this.close();
                        throw new IOException(this.readError);
                    }
                    break;
                }

                String data = new String(buffer, 0, count);
                ALog.d("AlinkDC_AlinkSoftAPTCPClient", "read,data=" + data);
                sb.append(data);
                // The reply counts as complete when a received chunk ends with a closing brace.
                if (data.endsWith("}")) {
                    break;
                }
            }
            this.close();
            return sb.toString();
        } else {
            ALog.d("AlinkDC_AlinkSoftAPTCPClient", "writeAndRead(),socket is null or close");
            throw new IOException("socket is null or close");
        }
    }

    /**
     * On error this returns -1 and keeps the exception in readError for the caller; it does not
     * throw.
     */
    private int readFromSocket() {
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "readFromSocket()");
        int numRead = -1;
        try {
            numRead = this.inputStream.read(buffer);
        } catch (Exception e) {
            ALog.d("AlinkDC_AlinkSoftAPTCPClient", "readFromSocket(),e" + e);
            this.readError = e;
        }
        return numRead;
    }

    /**
     * Closes the output stream, then the input stream, then the socket. The fields are not
     * cleared, so a repeated call works on the same objects again.
     */
    public void close() throws IOException {
        if (this.outputStream != null) {
            this.outputStream.close();
        }

        if (this.inputStream != null) {
            this.inputStream.close();
        }

        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

}
