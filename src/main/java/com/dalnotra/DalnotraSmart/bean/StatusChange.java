/*
 * Serializable device status event: the device uuid and its DeviceState data, filled from push
 * params by StatusPushListener.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class StatusChange implements Serializable {
    private String uuid;
    private DeviceState data;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DeviceState getData() {
        return data;
    }

    public void setData(DeviceState data) {
        this.data = data;
    }
}
