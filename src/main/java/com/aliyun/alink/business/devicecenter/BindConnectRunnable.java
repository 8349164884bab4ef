/*
 * Runs on the background thread that DeviceConnector.connect starts. It opens a TCP connection to
 * the connector's host and port, wraps the socket streams, and then reads responses until the
 * stream ends or running is cleared. Each response is split into top-level JSON objects, and each
 * object is parsed with fastjson and passed to AlinkDeviceConfigBiz's UI-thread config callback; a
 * "GOT_UUID" state also stops configuration. It writes socket, input and output straight into the
 * shared DeviceConnector and clears running on every exit, so a later connect can start a new
 * thread.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

class BindConnectRunnable implements Runnable {

    final DeviceConnector client;

    BindConnectRunnable(DeviceConnector deviceconnector) {
        client = deviceconnector;
    }


    @Override
    public void run() {
        try {
            int i = 0;
            // The first successful connect leaves the loop through break. With maxRetries at 5
            // there are at most five attempts, each with a 3000 ms connect timeout and a 1500 ms
            // pause after a failure.
            while (i < client.maxRetries) {
                i++;
                try {
                    client.socket = new Socket();
                    client.socket.setReuseAddress(true);
                    InetSocketAddress socketaddress = new InetSocketAddress(InetAddress.getByName(client.host), client.port);
                    client.socket.connect(socketaddress, 3000);
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect ok");
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect fail,time = " + i);
                    // Releases the failed socket before the next attempt creates a fresh one.
                    client.closeStreams();
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect fail,closeStream");
                    try {
                        Thread.sleep(1500L);
                    } catch (Exception e2) {
                    }
                }
            }

            try {
                // Reached whether or not a connect succeeded; if none did, getting the streams
                // throws here and the streams are closed, so the read loop below gets no data and
                // ends.
                client.input = new DataInputStream(client.socket.getInputStream());
                client.output = new DataOutputStream(client.socket.getOutputStream());

            } catch (Exception e) {
                ALog.e("alink input stream", "get socket input stream failed.");
                client.closeStreams();
            }

            // running is volatile, so disconnect on another thread stops this loop; a null or
            // empty response, meaning end of stream or a read failure, also ends it.
            while (client.running) {
                String rsp = client.readResponse();
                if (rsp != null && rsp.toString().length() > 0) {
                    ALog.d("AlinkDC_AlinkBindTCPClient", "get rsp=" + rsp);
                    // Trimming and removing newlines turns a response such as two objects on
                    // separate lines into one line before splitting.
                    rsp = rsp.trim().replace("\n", "");

                    // One TCP response may carry several JSON objects back to back, so each is
                    // handled on its own.
                    String[] array = splitObjects(rsp);
                    for (int i1 = 0; i1 < array.length; i1++) {
                        String tmp = array[i1];
                        try {
                            JSONObject object = JSONObject.parseObject(tmp);
                            // Every parsed object is reported as a success before its state is
                            // checked.
                            AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, object, null);

                            String state = object.getString("state");
                            if (state != null && state.equals("GOT_UUID")) {
                                AlinkDeviceConfigBiz.getInstance().stopConfig();
                            }
                        } catch (Exception e) {
                            ALog.d("AlinkDC_AlinkBindTCPClient", "recv parse error," + tmp + ",e=" + e);
                        }
                    }
                } else {
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset on every exit path, including caught exceptions, so connect no longer treats the
        // client as busy.
        client.running = false;
    }

    /**
     * Returns each top-level {...} substring in order by tracking brace depth, ignoring braces
     * inside quoted strings. For example, x{"a":"}"}{"b":{}} gives {"a":"}"} and {"b":{}}: the x
     * is dropped, the quoted } is skipped, and the inner {} only moves depth to 2 and back. An
     * object still open at the end of the input is not returned.
     */
    private static String[] splitObjects(String s) {
        List<String> list = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        boolean inStr = false;
        boolean esc = false;
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (inStr) {
                if (esc) {
                    esc = false;
                } else if (c == '\\') {
                    // A backslash makes the next character count as plain text, so an escaped
                    // quote does not end the string.
                    esc = true;
                } else if (c == '"') {
                    inStr = false;
                }
            } else if (c == '"') {
                inStr = true;
            } else if (c == '{') {
                if (depth++ == 0) {
                    start = k;
                }
            } else if (c == '}' && depth > 0 && --depth == 0) {
                list.add(s.substring(start, k + 1));
            }
        }
        return list.toArray(new String[0]);
    }


}
