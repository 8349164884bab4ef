/*
 * Serializable entry for one lock: uuid, model, online state, a nested DeviceDetail and a list of
 * attribute entries.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;
import java.util.List;

public class LockList implements Serializable {
    private String uuid;
    private String model;
    /**
     * A plain string here, unlike the OnlineState object that DeviceData uses under the same name.
     */
    private String onlineState;
    private DeviceDetail deviceDetail;
    /**
     * Each OnlineState element carries a name, value and when; the list is null until set.
     */
    private List<OnlineState> attrList;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    public DeviceDetail getDeviceDetail() {
        return deviceDetail;
    }

    public void setDeviceDetail(DeviceDetail deviceDetail) {
        this.deviceDetail = deviceDetail;
    }

    public List<OnlineState> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<OnlineState> attrList) {
        this.attrList = attrList;
    }
}
