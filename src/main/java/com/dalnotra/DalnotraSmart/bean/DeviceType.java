/*
 * Serializable list entry pairing a device name with a short model code and a check flag.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class DeviceType implements Serializable {
    private String deviceName;
    private String shortModel;
    /**
     * Selection mark, false in a new instance until setCheck(true).
     */
    private boolean check;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getShortModel() {
        return shortModel;
    }

    public void setShortModel(String shortModel) {
        this.shortModel = shortModel;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
