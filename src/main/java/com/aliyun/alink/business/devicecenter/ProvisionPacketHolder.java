/*
 * Static slot, guarded by the class lock, that hands the encoded frame to the sender thread. It
 * holds null until setPacket runs.
 */
package com.aliyun.alink.business.devicecenter;

// 保存编码好的配网帧，供发包线程读取
class ProvisionPacketHolder {
    private static byte[] packet = null;

    static synchronized void setPacket(byte[] p) {
        packet = p;
    }

    static synchronized byte[] getPacket() {
        return packet;
    }
}
