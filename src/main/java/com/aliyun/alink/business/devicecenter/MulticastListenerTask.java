/*
 * Runs the UDP side of a DeviceScanner lookup on its own thread. It sends scanner.payload once to
 * a group on port 12588, then reads replies, posting each one isValidResponse accepts to
 * scanner.handler as message 1 under datas. Reading stops when udpRunning goes false or a read
 * fails. stopUdp() then runs, and message 2 with errormsg follows only if no reply was accepted.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Bundle;
import android.os.Message;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class MulticastListenerTask implements Runnable {
    final DeviceScanner scanner;

    MulticastListenerTask(DeviceScanner devicescanner) {
        scanner = devicescanner;
    }

    @Override
    public void run() {
        String errorMsg;
        boolean gotReply;
        gotReply = false;
        try {
            // The same socket and port send the request and receive the replies; the socket is
            // stored on the scanner, which shares it with this task.
            scanner.udpSocket = new MulticastSocket(12588);
            // 路由器组播组 225.0.0.88，可由系统属性 alink.dc.router.host 改设
            InetAddress inetaddress = InetAddress.getByName(System.getProperty("alink.dc.router.host", "225.0.0.88"));
            if (inetaddress.isMulticastAddress()) {
                scanner.udpSocket.joinGroup(inetaddress);
            }
            // The parameter means disable, so false asks for loopback to stay enabled.
            scanner.udpSocket.setLoopbackMode(false);
            DatagramPacket requestPacket = new DatagramPacket(scanner.payload.getBytes(), scanner.payload.getBytes().length, inetaddress, 12588);
            scanner.udpSocket.send(requestPacket);
            // Each receive waits at most 2000 ms; a timeout throws and ends the loop, so reading
            // stops 2 s after the last packet.
            scanner.udpSocket.setSoTimeout(2000);
            gotReply = false;
            while (true) {
                // udpRunning is checked only between reads, so a stop can take up to 2 s to be
                // seen.
                if (!scanner.udpRunning) {
                    errorMsg = "";
                    break;
                }
                try {
                    byte buffer[] = new byte[4096];
                    DatagramPacket datagrampacket = new DatagramPacket(buffer, buffer.length);
                    // A datagram longer than the 4096-byte buffer is cut to its first 4096 bytes;
                    // the text is decoded with the platform default charset.
                    scanner.udpSocket.receive(datagrampacket);
                    String reply = new String(buffer, 0, datagrampacket.getLength());
                    if (reply.length() > 0 && scanner.isValidResponse(reply)) {
                        Message message = new Message();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("datas", reply);
                        message.setData(bundle);
                        scanner.handler.sendMessage(message);
                        // Once any valid reply arrives, gotReply stays true and the final failure
                        // message is not sent.
                        gotReply = true;
                    }
                } catch (Exception exception) {
                    ALog.d("RoterInfos", (new StringBuilder()).append("Timeout, ex=").append(exception.toString()).toString());
                    errorMsg = (new StringBuilder()).append("").append("->").append("broadcast read timeout  ").toString();
                    break;
                }
            }
        } catch (Exception exception) {
            // Setup or send failure: errorMsg becomes the exception message, or the text null when
            // it has none.
            exception.printStackTrace();
            errorMsg = (new StringBuilder()).append("").append(exception.getMessage()).toString();
        }
        // Runs on every path, before any failure message is posted.
        scanner.stopUdp();
        if (!gotReply) {
            Message failMessage = new Message();
            failMessage.what = 2;
            Bundle failData = new Bundle();
            failData.putString("errormsg", errorMsg);
            failMessage.setData(failData);
            scanner.handler.sendMessage(failMessage);
        }
    }
}
