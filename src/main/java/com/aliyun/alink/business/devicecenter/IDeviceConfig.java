/*
 * Contract for device network configuration: a prepare step, a start step that takes the network
 * parameters, and a stop step.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;

// 配网接口
public interface IDeviceConfig {
    /**
     * Results of prepare and start arrive through their callbacks, not through return values.
     */
    void prepareDeviceConfig(Context context, DCPrepareParams params, IPrepareCallback callback);

    void startDeviceConfig(Context context, DCConfigParams params, IConfigCallback callback);

    /**
     * terminate distribution network
     */
    void stopDeviceConfig();
}
