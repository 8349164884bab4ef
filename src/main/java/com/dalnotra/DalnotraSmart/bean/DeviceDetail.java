/*
 * Serializable record of a bound device: names, model, bind time, manager flag, thumbnail, serial
 * and auid, plus the accounts linked to the device.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceDetail implements Serializable {
    private String uuid;
    private String nickName;
    private String model;
    /**
     * Kept as text; nothing here parses it into a date.
     */
    private String bindTime;
    /**
     * A string, not a boolean; this class does not interpret its value.
     */
    private String managerFlag;
    private String thumbnail;
    private String sn;
    private String displayName;
    private String auid;
    /**
     * Each RelAccount has its own auid and managerFlag for one linked account; the list is null
     * until set, not empty.
     */
    private List<RelAccount> relAccounts;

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

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getManagerFlag() {
        return managerFlag;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAuid() {
        return auid;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public List<RelAccount> getRelAccounts() {
        return relAccounts;
    }

    /**
     * Stores the given list itself, so later changes to that list show through the getter.
     */
    public void setRelAccounts(List<RelAccount> relAccounts) {
        this.relAccounts = relAccounts;
    }
}
