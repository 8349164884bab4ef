/*
 * Runs one TCP exchange with the Wi-Fi gateway on port 12588 for DeviceScanner. It connects, sends
 * the scanner's payload once, then posts each chunk it reads to the scanner's handler as a what=1
 * message. The loop runs while the scanner's tcpRunning flag stays set, and ends at end of stream
 * or at any read error, including a timeout. The socket is then closed. If nothing was posted, a
 * single what=0 message carries the last exception text.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Bundle;
import android.os.Message;

import com.aliyun.alink.linksdk.tools.ALog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

class TcpReceiveTask implements Runnable {

    final DeviceScanner scanner;

    TcpReceiveTask(DeviceScanner scanner){
        this.scanner = scanner;
    }

    public void run() {
        boolean isReceived = false;
        String errormsg = "";
        // May be null when Wi-Fi info is unavailable. Building the address or connecting then
        // throws, and that exception is caught below and ends in the error message.
        String gateway = scanner.getGatewayIp();

        InputStream input = null;
        DataInputStream dis = null;
        OutputStream os = null;

        try {
            InetSocketAddress address = new InetSocketAddress(gateway, 12588);
            scanner.tcpSocket = new Socket();
            // The connect times out after 4 s, and reads time out after 2 s.
            scanner.tcpSocket.connect(address, 4000);

            // A read that waits 2 s with no data throws, and the inner catch breaks the loop. So
            // the exchange ends after 2 s of silence even while tcpRunning is still true.
            scanner.tcpSocket.setSoTimeout(2000);
            input = scanner.tcpSocket.getInputStream();
            dis = new DataInputStream(input);
            os = scanner.tcpSocket.getOutputStream();
            // The payload is sent once, as platform-charset bytes, before any reply is read.
            if (scanner.payload != null) {
                os.write(scanner.payload.getBytes());
                os.flush();
            }

            byte[] buffer = new byte[4096];

            while (scanner.tcpRunning) {
                int n = 0;

                try {
                    n = dis.read(buffer);
                } catch (Exception readError) {
                    break;
                }

                if (n < 0) {
                    break;
                }

                if (n > 0) {
                    // Each read is decoded and posted on its own, so one reply may arrive as
                    // several what=1 messages.
                    String message = new String(buffer, 0, n, "gb2312");
                    if (scanner.handler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("datas", message);
                        msg.setData(bundle);
                        scanner.handler.sendMessage(msg);
                        // Set only after a message was really posted; it decides below whether an
                        // error message follows.
                        isReceived = true;
                    }
                }
            }

            if (os != null) {
                os.close();
            }

            if (dis != null) {
                dis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            errormsg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errormsg = e.getMessage();
        }

        // Runs on every path, including after exceptions, and clears the shared field for the next
        // run.
        try {
            if (scanner.tcpSocket != null) {
                scanner.tcpSocket.close();
                scanner.tcpSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also sent when stopTcp ends the loop before any data arrives. errormsg stays empty when
        // the loop ended without an exception.
        if (!isReceived) {
            Message errorMessage = new Message();
            errorMessage.what = 0;
            Bundle errorBundle = new Bundle();
            errorBundle.putString("errormsg", errormsg);
            errorMessage.setData(errorBundle);
            scanner.handler.sendMessage(errorMessage);
            ALog.e("RoterInfos", "tcp disconnt");
        }
    }
}
