package com.aliyun.alink.business.devicecenter;

import android.os.Bundle;
import android.os.Message;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Joins the multicast group, sends the payload once, then reads replies until the 2 s read timeout
 * or until udpRunning is cleared.
 */
class MulticastListenerTask implements Runnable {
    final DeviceScanner scanner;

    MulticastListenerTask(DeviceScanner devicescanner) {
        scanner = devicescanner;
    }

    @Override
    public void run() {
        String s;
        boolean flag;
        flag = false;
        try {
            scanner.udpSocket = new MulticastSocket(12588);
            // 路由器组播组（路由器上为 225.0.0.88），由系统属性 alink.dc.router.host 设置，默认本机
            InetAddress inetaddress = InetAddress.getByName(System.getProperty("alink.dc.router.host", "127.0.0.1"));
            if (inetaddress.isMulticastAddress()) {
                scanner.udpSocket.joinGroup(inetaddress);
            }
            // Loopback is turned off so this socket does not read back its own request as a reply.
            scanner.udpSocket.setLoopbackMode(false);
            DatagramPacket datagrampacket1 = new DatagramPacket(scanner.payload.getBytes(), scanner.payload.getBytes().length, inetaddress, 12588);
            scanner.udpSocket.send(datagrampacket1);
            // The timeout is set after the send, so it applies only to receive. A read timeout is
            // the normal way the loop ends.
            scanner.udpSocket.setSoTimeout(2000);
            flag = false;
            while (true) {
                if (!scanner.udpRunning) {
                    s = "";
                    break;
                }
                try {
                    byte abyte0[] = new byte[4096];
                    DatagramPacket datagrampacket = new DatagramPacket(abyte0, abyte0.length);
                    scanner.udpSocket.receive(datagrampacket);
                    // Only the received length is decoded. The rest of the 4096-byte buffer is
                    // ignored, and longer datagrams are truncated.
                    String s1 = new String(abyte0, 0, datagrampacket.getLength());
                    if (s1.length() > 0 && scanner.isValidResponse(s1)) {
                        Message message = new Message();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("datas", s1);
                        message.setData(bundle);
                        scanner.handler.sendMessage(message);
                        // Once any valid reply arrives, flag stays true and the final failure
                        // message is not sent.
                        flag = true;
                    }
                } catch (Exception exception) {
                    ALog.d("RoterInfos", (new StringBuilder()).append("Timeout, ex=").append(exception.toString()).toString());
                    s = (new StringBuilder()).append("").append("->").append("broadcast read timeout  ").toString();
                    // Every receive exception ends the loop, not only a timeout.
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            s = (new StringBuilder()).append("").append(exception.getMessage()).toString();
        }
        // stopUdp runs on every path, including a socket setup failure.
        scanner.stopUdp();
        if (!flag) {
            Message message1 = new Message();
            message1.what = 2;
            Bundle bundle1 = new Bundle();
            bundle1.putString("errormsg", s);
            message1.setData(bundle1);
            scanner.handler.sendMessage(message1);
        }
    }
}
