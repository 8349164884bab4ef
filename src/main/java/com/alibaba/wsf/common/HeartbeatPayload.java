/*
 * Stateless payload shared as a single instance, created on the first getInstance call, whose
 * getBytes returns null for any charset.
 */
package com.alibaba.wsf.common;

public class HeartbeatPayload implements IPayload {

    private static class SingletonHolder {
        private static final HeartbeatPayload INSTANCE = new HeartbeatPayload();
    }

    public static HeartbeatPayload getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public byte[] getBytes(String charsetName) {
        return null;
    }

}
