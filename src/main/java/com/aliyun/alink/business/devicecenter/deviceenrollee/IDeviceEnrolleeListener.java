/*
 * Callback for enrollees: one call when a device is found, another when its status changes.
 */
package com.aliyun.alink.business.devicecenter.deviceenrollee;

public interface IDeviceEnrolleeListener {
    void onDeviceFound(DeviceEnrolleeData enrolleeData);

    void onDeviceStatusChange(DeviceEnrolleeData enrolleeData);
}
