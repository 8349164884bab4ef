/*
 * Placeholder strategy with a no-argument constructor. startConfig reports CONFIG_CLASS_NOT_FOUND
 * at once whatever the params, and stopConfig has nothing to stop.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

// 该厂商的配网SDK不在本工程中，配网报 CONFIG_CLASS_NOT_FOUND
public class MxchipConfigStrategy implements IConfigStrategy {

    public MxchipConfigStrategy() {
    }

    @Override
    public void startConfig(IConfigCallback callback, DCConfigParams params) throws Exception {
        // Reported on the calling thread before returning; a null callback means the error is
        // silently dropped.
        AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
    }

    @Override
    public void stopConfig() {
    }
}
