/*
 * Local discovery hands each LocalDevice to one of two callbacks.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

public interface ILocalDeviceDiscoveryListener {
    void onDeviceFound(LocalDevice device);

    void onDeviceReady4Auth(LocalDevice device);
}
