/*
 * Serializable holder for one device: identity strings plus a nested online state, detail record
 * and lock list, read and written through plain getters and setters.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class DeviceData implements Serializable {
    /**
     * Every field is null until its setter runs or a parser fills it.
     */
    private String uuid;
    private String nickName;
    private String model;
    private String thumbnail;
    /**
     * An OnlineState with name, value and when strings, not a plain string as in LockList.
     */
    private OnlineState onlineState;
    /**
     * Holds its own uuid, nickName and model, which are separate fields and are not linked to the
     * ones above.
     */
    private DeviceDetail deviceDetail;
    private LockListObject lockList;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public OnlineState getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(OnlineState onlineState) {
        this.onlineState = onlineState;
    }

    public DeviceDetail getDeviceDetail() {
        return deviceDetail;
    }

    public void setDeviceDetail(DeviceDetail deviceDetail) {
        this.deviceDetail = deviceDetail;
    }

    public LockListObject getLockList() {
        return lockList;
    }

    public void setLockList(LockListObject lockList) {
        this.lockList = lockList;
    }
}
