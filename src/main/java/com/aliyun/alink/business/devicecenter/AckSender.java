/*
 * Sends the response string as a UDP datagram to one address on port 65126, three times with 100
 * ms pauses, from a new socket that the finally block closes. Any error, such as an encoding or
 * send failure, is only logged and printed, so the code that starts this runnable gets no sign
 * that sending failed.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class AckSender implements Runnable {
    final ProvisionController owner;
    final String response;
    final InetAddress address;

    AckSender(ProvisionController owner, String response, InetAddress address) {
        this.owner = owner;
        this.response = response;
        this.address = address;
    }

    @Override
    public void run() {
        try {
            byte[] msg = this.response.getBytes("UTF-8");
            DatagramPacket packet = new DatagramPacket(msg, msg.length, this.address, 65126);
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.send(packet);

                // The same packet is repeated because UDP does not confirm delivery. An interrupt
                // during a sleep goes to the outer catch and skips the sends that remain.
                Thread.sleep(100);
                socket.send(packet);
                Thread.sleep(100);
                socket.send(packet);
                Thread.sleep(100);
                ALog.d("AlinkDC_AlinkProvisionRecv", "ack(),sent,3times,rsp=" + this.response);
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "ack(),error");
            e.printStackTrace();
        }
    }
}
