/*
 * Input to the prepare step: solution, mode, protocol version and the ssid the phone is on.
 * AddDeviceBiz fills it with Alibaba, Broadcast, version 2 and the current ssid.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

public class DCPrepareParams {
    public DCType type;
    public DCAliMode mode;
    public int version;
    public String ssid;

    @Override
    public String toString() {
        return "type=" + type + ",mode=" + mode + ",version=" + version + ",ssid=" + ssid;
    }
}
