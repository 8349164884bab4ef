/*
 * Read-only result bean: it has no setters, so its fields are filled by Gson through reflection.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

/**
 * get.status 的 Gson 解析结果，字段名与返回的 key 一致
 */
public class DeviceStateDataBean implements Serializable {
    private OnlineState LockState;
    private OnlineState onlineState;

    public OnlineState getLockState() {
        return LockState;
    }

    public OnlineState getOnlineState() {
        return onlineState;
    }
}
