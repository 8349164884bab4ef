/*
 * Serializable holder for a single qrKey string, with a getter, a setter and a toString that
 * prints the key in quotes.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class QrCode implements Serializable {
    private String qrKey;

    public String getQrKey() {
        return qrKey;
    }

    public void setQrKey(String qrKey) {
        this.qrKey = qrKey;
    }

    @Override
    public String toString() {
        return "QrCode{" +
                "qrKey='" + qrKey + '\'' +
                '}';
    }
}
