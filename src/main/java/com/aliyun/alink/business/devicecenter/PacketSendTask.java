/*
 * Background sender that repeats the stored frame as broadcast UDP packets, each carrying data
 * through its length, until BroadcastProvision.running goes false. The socket, target address,
 * port and flags live on the BroadcastProvision instance and are shared with the warm-up task.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 发包线程：每轮先发3个最大长度的包作为帧头，再把帧的每个字节 b 发成长度为 b+1 的包，
 * 轮与轮之间间隔 cycleDelay，直到配网停止。
 */
class PacketSendTask implements Runnable {
    final BroadcastProvision broadcast;

    PacketSendTask(BroadcastProvision bc) {
        broadcast = bc;
    }

    // 发包和预热共用一个广播socket
    static synchronized void openSocket(BroadcastProvision bc) throws Exception {
        // An open socket is reused, so warm-up and sending share one source port. The target
        // address and port are still re-read on every call.
        if (bc.socket == null || bc.socket.isClosed()) {
            bc.socket = new DatagramSocket();
            bc.socket.setBroadcast(true);
        }
        bc.targetAddress = InetAddress.getByName(bc.broadcastAddress);
        bc.basePort = bc.port;
    }

    @Override
    public void run() {
        try {
            openSocket(broadcast);
            byte[] frame = ProvisionPacketHolder.getPacket();
            // The first frame byte counts the bytes to send, itself included. A frame starting
            // with 5 sends bytes 0 to 4, and the first of them goes out as a 6-byte packet.
            int length = frame[0] & 0xFF;
            while (broadcast.running) {
                for (int k = 0; k < 3; ++k) {
                    BroadcastProvision.sendPacketFor(broadcast, broadcast.maxSize);
                }
                for (int k = 0; k < length && broadcast.running; ++k) {
                    // Adding one keeps a zero byte from becoming an empty packet, and byte 255
                    // becomes 256 bytes. The running check stops a cycle partway through.
                    BroadcastProvision.sendPacketFor(broadcast, (frame[k] & 0xFF) + 1);
                }
                Thread.sleep(broadcast.cycleDelay);
            }
        } catch (InterruptedException e) {
            ALog.d("AlinkDC_AlinkBroadcastProvision", "send,interrupted");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared on every exit, errors and interrupts included, so the flag drops once the thread
        // ends.
        broadcast.sendRunning = false;
    }
}
