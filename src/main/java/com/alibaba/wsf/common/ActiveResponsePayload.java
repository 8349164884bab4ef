/*
 * Encodes a result code and a device id into bytes and decodes them back. The layout is one
 * result-code byte, then a one-byte length, then the device id encoded in the given charset, with
 * length 0 standing for null.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ActiveResponsePayload implements IPayload {

    private int    resultCode;
    private String deviceId;

    public ActiveResponsePayload(int errorCode, String deviceId){
        this.resultCode = errorCode;
        this.deviceId = deviceId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public byte[] getBytes(String charsetName) {
        int totalCapacity = 0;

        // result code
        totalCapacity++;

        // deviceId, prefixed by a one-byte length
        totalCapacity++;
        byte[] deviceIdBytes = null;
        try {
            if (this.deviceId != null) {
                deviceIdBytes = deviceId.getBytes(charsetName);
                totalCapacity += deviceIdBytes.length;
            }

            // The capacity is 2 plus the encoded id length; device id "d1" gives the bytes
            // resultCode,2,'d','1'.
            ByteBuffer crb = ByteBuffer.allocate(totalCapacity);
            // Only the low eight bits of resultCode are written, and create reads them back
            // signed, so codes from -128 to 127 survive the round trip.
            crb.put((byte) resultCode);
            if (deviceIdBytes != null) {
                crb.put((byte) deviceIdBytes.length);
                crb.put(deviceIdBytes);
            } else {
                crb.put((byte) 0);
            }
            return crb.array();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static ActiveResponsePayload create(byte[] bytes, String charsetName) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            int resultCode = byteBuffer.get();
            int len = byteBuffer.get();
            String deviceId = null;
            // A zero length leaves deviceId null, so a null id and an empty id both decode as
            // null.
            if (len > 0) {
                byte[] data = new byte[len];
                byteBuffer.get(data);
                deviceId = new String(data, charsetName);
            }
            return new ActiveResponsePayload(resultCode, deviceId);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
