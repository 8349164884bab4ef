/*
 * Stateless payload shared as one lazily created instance, whose getBytes returns null instead of
 * any bytes.
 */
package com.alibaba.wsf.common;

public class DisconnectCommandPayload implements IPayload {

    private static class SingletonHolder {
        private static final DisconnectCommandPayload INSTANCE = new DisconnectCommandPayload();
    }

    public static DisconnectCommandPayload getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public byte[] getBytes(String charsetName) {
        return null;
    }

}
