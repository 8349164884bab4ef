/*
 * Plain record with public fields; nothing here fills or validates it.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap;

// 手机热点下发现的待配网设备
public class PhoneAPDeviceModel {
    public String deviceId;
    public String host;
    public String model;
    public String security;
}
