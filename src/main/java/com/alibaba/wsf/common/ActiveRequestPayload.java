/*
 * Serializes a session id, a device id and a heartbeat interval into a compact byte layout and
 * parses that layout back. getBytes first sums the capacity, then writes each string as a one-byte
 * length followed by its encoded bytes, with length 0 for null. It ends with a flag byte that is 1
 * when one interval byte follows. create reads the fields in the same order. secretKey is not part
 * of the layout, so every parsed payload carries a null secretKey.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ActiveRequestPayload implements IPayload {

    private String sessionId;

    private String deviceId;

    private String secretKey;

    private int    heartbeatInterval;

    public ActiveRequestPayload(String sessionId, String deviceId, String secretKey, int heartbeatInterval){
        this.deviceId = deviceId;
        this.secretKey = secretKey;
        this.sessionId = sessionId;
        this.heartbeatInterval = heartbeatInterval;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    @Override
    public byte[] getBytes(String charsetName) {
        int totalCapacity = 0;

        // session id, prefixed by a one-byte length
        totalCapacity++;
        byte[] sessionIdBytes = null;
        try {
            if (this.sessionId != null) {
                sessionIdBytes = this.sessionId.getBytes(charsetName);
                totalCapacity += sessionIdBytes.length;
            }

            // device id, prefixed by a one-byte length
            totalCapacity++;
            byte[] deviceIdBytes = null;
            if (this.deviceId != null) {
                deviceIdBytes = this.deviceId.getBytes(charsetName);
                totalCapacity += deviceIdBytes.length;
            }

            // heartbeat interval 
            totalCapacity++;
            // The flag byte is always written; a second byte holds the interval only when it is
            // nonzero. For example, session "ab", device "xyz" and interval 30 give nine bytes:
            // 2,'a','b',3,'x','y','z',1,30.
            if (heartbeatInterval != 0) {
                totalCapacity++;
            }

            ByteBuffer crb = ByteBuffer.allocate(totalCapacity);
            if (sessionIdBytes != null) {
                // The length is cast to a byte, so a string must encode to at most 255 bytes for
                // create() to read it back as the same length.
                crb.put((byte) sessionIdBytes.length);
                crb.put(sessionIdBytes);
            } else {
                crb.put((byte) 0);
            }
            if (deviceIdBytes != null) {
                crb.put((byte) deviceIdBytes.length);
                crb.put(deviceIdBytes);
            } else {
                crb.put((byte) 0);
            }

            if (heartbeatInterval != 0) {
                crb.put((byte)1);
                // Only the low eight bits of the interval are written, and create reads that byte
                // back signed, so intervals from 1 to 127 round-trip unchanged.
                crb.put((byte)heartbeatInterval);
            } else {
                crb.put((byte)0);
            }

            // The buffer is filled exactly to totalCapacity, so the backing array is the whole
            // encoded payload.
            return crb.array();
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked IllegalArgumentException, here and
            // in create.
            throw new IllegalArgumentException(e);
        }
    }

    public static ActiveRequestPayload create(byte[] payloadData, String charsetName) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(payloadData);
            String sessionId = null;
            // A length of 0 decodes as null, so a null field and an empty string both
            // come back as null.
            int len = byteBuffer.get() & 0xFF;

            if (len > 0) {
                byte[] data = new byte[len];
                byteBuffer.get(data);
                sessionId = new String(data, charsetName);
            }

            String deviceId = null;
            len = byteBuffer.get() & 0xFF;
            if (len > 0) {
                byte[] data = new byte[len];
                byteBuffer.get(data);
                deviceId = new String(data, charsetName);
            }

            int interval = 0;
            byte control = byteBuffer.get();
            // Only the lowest bit of the control byte is tested; a 0 flag leaves interval at 0,
            // which matches how getBytes encodes a zero interval.
            if ((control & 0x01) == 1) {
                interval = byteBuffer.get();
            }

            return new ActiveRequestPayload(sessionId, deviceId, null, interval);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
