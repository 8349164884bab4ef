/*
 * Serializes a call result (a numeric code, optional session and device strings, and an opaque
 * result byte array) into one buffer, and parses it back with create. The layout is a 1-byte
 * result code, a 1-byte length and bytes for sessionId and for deviceId, then a 4-byte length and
 * the result data. getBytes sizes the buffer exactly before writing, and create reads the fields
 * in the same order.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ResponsePayload implements IPayload {

    /**
     * Written as a single byte, so only values that fit in a signed byte (-128 to 127) decode to
     * the same number; the ResultCode values 0 to 10 all do.
     */
    private int    resultCode;
    private String sessionId;
    private byte[] resultData;
    private String deviceId;

    /**
     * The session, device and result data all start null and encode as zero lengths.
     */
    public ResponsePayload(int resultCode){
        this(resultCode, null, null, null);
    }

    public ResponsePayload(int resultCode, String sessionId, String deviceId, byte[] resultData){
        super();
        this.resultCode = resultCode;
        this.sessionId = sessionId;
        this.resultData = resultData;
        this.deviceId = deviceId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setResultData(byte[] resultData) {
        this.resultData = resultData;
    }

    @Override
    public byte[] getBytes(String charsetName) {
        // The first increment is the result-code byte and the second is the sessionId length
        // prefix. Example: code 0, sessionId "abc", no deviceId and 2 bytes of data give 1+1+3 + 1
        // + 4+2 = 12.
        int length = 0;
        length += 1;

        length += 1;

        try {

            byte[] sessionIdBytes = null;

            if (sessionId != null) {
                sessionIdBytes = sessionId.getBytes(charsetName);
                length += sessionIdBytes.length;
            }

            byte[] deviceIdBytes = null;
            length += 1;

            if (deviceId != null) {
                deviceIdBytes = deviceId.getBytes(charsetName);
                length += deviceIdBytes.length;
            }

            // 4-byte length prefix for resultData, counted even when the data is null.
            length += 4;
            if (resultData != null) {
                length += resultData.length;
            }

            ByteBuffer byteBuffer = ByteBuffer.allocate(length);
            // Narrowed to the low 8 bits of the int.
            byteBuffer.put((byte) resultCode);
            if (sessionIdBytes != null) {
                // Strings must encode to at most 255 bytes, since the length is a single byte.
                byteBuffer.put((byte) sessionIdBytes.length);
                byteBuffer.put(sessionIdBytes);
            } else {
                byteBuffer.put((byte) 0);
            }

            if (deviceIdBytes != null) {
                byteBuffer.put((byte) deviceIdBytes.length);
                byteBuffer.put(deviceIdBytes);
            } else {
                byteBuffer.put((byte) 0);
            }

            // Null result data is written as length 0, which create turns back into an empty array
            // rather than null.
            if (resultData != null) {
                byteBuffer.putInt(resultData.length);
                byteBuffer.put(resultData);
            } else {
                byteBuffer.putInt(0);

            }
            return byteBuffer.array();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public byte[] getResultData() {
        return resultData;
    }

    public static ResponsePayload create(byte[] bytes, String charsetName) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            // Read as a signed byte, so a code written as 200 comes back as -56.
            int resultCode = byteBuffer.get();
            int sessionLength = byteBuffer.get() & 0xFF;
            String sessionId = null;
            if (sessionLength > 0) {
                byte[] sessionIdBytes = new byte[sessionLength];
                byteBuffer = byteBuffer.get(sessionIdBytes);
                sessionId = new String(sessionIdBytes, charsetName);
            }

            int deviceLength = byteBuffer.get() & 0xFF;
            String deviceId = null;
            if (deviceLength > 0) {
                byte[] deviceIdBytes = new byte[deviceLength];
                byteBuffer = byteBuffer.get(deviceIdBytes);
                deviceId = new String(deviceIdBytes, charsetName);
            }

            int resultDataLength = byteBuffer.getInt();
            // The length is bounded by the unread bytes before allocating, so a corrupt prefix
            // raises IllegalArgumentException.
            if (resultDataLength < 0 || resultDataLength > byteBuffer.remaining()) {
                throw new IllegalArgumentException("Invalid result data length: " + resultDataLength);
            }
            // Always non-null after decoding, even when the length is 0.
            byte[] resultData = new byte[resultDataLength];
            byteBuffer.get(resultData);
            return new ResponsePayload(resultCode, sessionId, deviceId, resultData);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
