/*
 * Each check returns a boolean and also receives the run's callback, so a failed check can report
 * why through it.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;

// 配网前的检查：实现类是否存在、参数是否有效
public interface IConfigCheckValid {
    boolean isSupportCheck(IConfigCallback callback);

    boolean isParamsVaild(IConfigCallback callback, DCConfigParams params);
}
