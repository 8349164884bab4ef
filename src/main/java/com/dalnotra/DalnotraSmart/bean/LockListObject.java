/*
 * Serializable list bean that adds a deviceList of LockList entries to BaseListBean. Its toString
 * is labelled "LockList" and prints only that list.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;
import java.util.List;

public class LockListObject extends BaseListBean implements Serializable {
    private List<LockList> deviceList;

    public List<LockList> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<LockList> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public String toString() {
        return "LockList{" +
                "deviceList=" + deviceList +
                '}';
    }
}
