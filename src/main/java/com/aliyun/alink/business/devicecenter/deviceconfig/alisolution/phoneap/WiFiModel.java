/*
 * Plain record with public fields: rssi is 0 and the strings are null until set.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap;

// 设备扫描到的WIFI；xssid为ssid的十六进制编码
public class WiFiModel {
    public String ssid;
    public String xssid;
    public int rssi;
    public String auth;

    public WiFiModel() {
    }
}
