/*
 * Declares the provisioning strategy contract: startConfig begins provisioning and reports through
 * the callback, and stopConfig ends it.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

/*
配网的策略，需要实现startConfig开始配网和stopConfig停止配网
 */
public interface IConfigStrategy {
    void startConfig(IConfigCallback callback, DCConfigParams params) throws Exception;

    void stopConfig();
}
