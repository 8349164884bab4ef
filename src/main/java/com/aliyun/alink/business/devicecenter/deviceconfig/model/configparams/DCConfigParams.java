/*
 * Base setup parameters: solution type, network name and password. toString prints only the type
 * and ssid.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

public class DCConfigParams {
    public DCType type;
    public String ssid;
    public String password;

    @Override
    public String toString() {
        return "type=" + type + ",ssid=" + ssid;
    }
}
