/*
 * Setup parameters for the Alibaba solution. On top of the base ssid and password they add mode,
 * protocol version, device model, a second model field, a filter flag and a hotspot name prefix.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

public class DCAlibabaConfigParams extends DCConfigParams {
    public DCAliMode aliMode;
    public int aliVersion;
    public String model;
    public String modelX;
    public boolean shouldFilterModel;
    // SoftAP 热点名前缀，空时为 "alink_"
    public String ssidPre;

    public DCAlibabaConfigParams() {
        // The constructor presets the type, so callers fill only the Alibaba fields.
        type = DCType.Alibaba;
    }

    @Override
    public String toString() {
        // The password is left out of the string, as the base toString also omits it.
        return super.toString() + ",aliMode=" + aliMode + ",aliVersion=" + aliVersion + ",model=" + model
                + ",modelX=" + modelX + ",shouldFilterModel=" + shouldFilterModel + ",ssidPre=" + ssidPre;
    }
}
