/*
 * Holds a result code and an integer challenge and packs them into five bytes: the low byte of the
 * result code, then the challenge as a four-byte big-endian int, which is ByteBuffer's default
 * order. Both getBytes and create ignore the charset argument.
 */
package com.alibaba.wsf.common;

import java.nio.ByteBuffer;

public class ChallengeCodeResponsePayload implements IPayload {

    private int resultCode;
    private int challengeCode;

    public ChallengeCodeResponsePayload(int resultCode){
        // The one-argument form sets the challenge to 0.
        this(resultCode, 0);
    }

    public ChallengeCodeResponsePayload(int resultCode, int challengeCode){
        this.resultCode = resultCode;
        this.challengeCode = challengeCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getChallengeCode() {
        return challengeCode;
    }

    public void setChallengeCode(int challengeCode) {
        this.challengeCode = challengeCode;
    }

    @Override
    public byte[] getBytes(String charsetName) {
        int totalCapacity = 0;

        // result code
        totalCapacity++;

        // challenge
        totalCapacity += 4;

        ByteBuffer crb = ByteBuffer.allocate(totalCapacity);
        crb.put((byte) resultCode);
        crb.putInt(challengeCode);

        return crb.array();
    }

    public static ChallengeCodeResponsePayload create(byte[] bytes, String charsetName) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        // The result code is read back as a signed byte, so only values from -128 to 127
        // round-trip.
        int resultCode = byteBuffer.get();
        int challenge = byteBuffer.getInt();

        return new ChallengeCodeResponsePayload(resultCode, challenge);
    }
}
