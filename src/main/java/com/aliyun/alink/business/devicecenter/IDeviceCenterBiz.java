/*
 * Adds device authentication by host and product model, and lookup of the current Wi-Fi SSID, to
 * IDeviceConfig.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.deviceauth.IDeviceAuthListener;

public interface IDeviceCenterBiz extends IDeviceConfig {
    // 设备认证
    public void authDevice(String deviceHost, String productModel, IDeviceAuthListener authListener);

    public String getCurrentSsid(Context context);


}
