/*
 * Holds a single process-wide TCP connection to a device. connect records host and port and starts
 * a BindConnectRunnable thread, which fills in socket and the streams and reads through
 * readResponse. The running flag stops a second reader thread from starting, and it is cleared by
 * disconnect or when the reader ends. Both threads use closeStreams for teardown.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class DeviceConnector {
    public final int maxRetries = 5;
    Socket socket;
    private byte[] buffer;
    InputStream input;
    OutputStream output;
    /**
     * Volatile because the caller's thread writes it and the reader thread reads it.
     */
    volatile boolean running = false;
    private Map<String, Object> params = new HashMap<String, Object>();
    String host;
    int port;

    private DeviceConnector() {
    }

    public static DeviceConnector getInstance() {
        if (instance == null) {
            instance = new DeviceConnector();
        }

        return instance;
    }

    /**
     * A call while running is ignored, so the first host and port stay in use until the reader
     * ends.
     */
    public void connect(String host, int port) {
        if (!running) {
            ALog.d("AlinkDC_AlinkBindTCPClient", "connect begin!");
            running = true;
            this.host = host;
            this.port = port;
            new Thread(new BindConnectRunnable(this)).start();
            return;
        } else {
            return;
        }
    }

    /**
     * Clearing running first and then closing the streams wakes a reader blocked in read; that
     * read fails, readBytes returns -1 and the reader loop ends.
     */
    public void disconnect() {
        running = false;
        closeStreams();
    }

    /**
     * Joins 1024-byte reads until a chunk ends with '}' or a read gives 0 or -1. Returns an empty
     * string when the first read gets nothing, and the reader loop treats that as the end.
     */
    final String readResponse() {
        StringBuffer sb = new StringBuffer();
        int len = 0;
        do {
            len = readBytes();
            if (len > 0) {
                String str = new String(buffer, 0, len);
                if (!str.endsWith("}")) {
                    sb.append(str);
                } else {
                    sb.append(str);
                    break;
                }
                continue;
            }
            break;
        } while (true);
        if (sb == null)
            return null;
        else
            return sb.toString();
    }

    /**
     * Allocates a fresh 1024-byte buffer on each call and shares it through the field with
     * readResponse, which decodes it straight after; the caller sees -1 for end of stream and for
     * any read error.
     */
    private int readBytes() {
        buffer = new byte[1024];
        int ret = -1;
        try {
            ret = input.read(buffer);
        } catch (Exception e) {
            // any read failure is reported as -1
        }
        return ret;
    }

    /**
     * Each resource is closed on its own, so a failure closing one does not skip the others. The
     * socket is closed only if it is still open, and the fields are not cleared.
     */
    final void closeStreams() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (socket != null && socket.isClosed() == false) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static DeviceConnector instance = null;
}
