/*
 * Alibaba setup mode; AddDeviceBiz uses Broadcast for both prepare and start.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model;

public enum DCAliMode {
    Broadcast,
    SoftAP,
    Router
}
