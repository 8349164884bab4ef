/*
 * Solution key read from the params. AddDeviceBiz always sets Alibaba, and DCAlibabaConfigParams
 * presets it.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model;

// 配网解决方案
public enum DCType {
    Alibaba,
    MXChip,
    HF,
    XK,
    DL,
    Midea,
    Wiimu,
    Opple,
    ACP
}
