/*
 * Carries a secret key and converts it to and from bytes: a one-byte length followed by the key
 * encoded in the caller's charset, where length 0 stands for a null key.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ChallengeCodeRequestPayload implements IPayload {

    private String secretKey;

    public ChallengeCodeRequestPayload(String secretKey){
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public byte[] getBytes(String charsetName) {
        int totalCapacity = 0;

        // secretKey, prefixed by a one-byte length
        totalCapacity++;
        byte[] secretKeyBytes = null;
        try {
            if (this.secretKey != null) {
                secretKeyBytes = this.secretKey.getBytes(charsetName);
                totalCapacity += secretKeyBytes.length;
            }

            // With key "k1" the buffer holds three bytes, 2,'k','1'; a null key yields the single
            // byte 0.
            ByteBuffer crb = ByteBuffer.allocate(totalCapacity);
            if (secretKeyBytes != null) {
                crb.put((byte) secretKeyBytes.length);
                crb.put(secretKeyBytes);
            } else {
                crb.put((byte) 0);
            }
            return crb.array();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static ChallengeCodeRequestPayload create(byte[] payloadData, String charsetName) {
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(payloadData);
            int len = byteBuffer.get();
            String secretKey = null;
            // A zero length leaves secretKey null, so a null key and an empty key both decode as
            // null.
            if (len > 0) {
                byte[] data = new byte[len];
                byteBuffer.get(data);
                secretKey = new String(data, charsetName);
            }
            return new ChallengeCodeRequestPayload(secretKey);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is rethrown as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
