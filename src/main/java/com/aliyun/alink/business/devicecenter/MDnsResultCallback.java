/*
 * Receives each service MDnsDiscovery resolves; the host and the TXT map may be null.
 */
package com.aliyun.alink.business.devicecenter;

import java.util.Map;

public interface MDnsResultCallback {

    public void onDeviceFound(String serviceType, String name, String ipAddr, int port, Map textRecords);
}
