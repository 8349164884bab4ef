package com.aliyun.alink.alirn.preloadV2;

import com.aliyun.alink.alirn.preloadV2.sdk.SDKProvider;

/**
 * Settings read once by the pool's initialize; a null configuration, a null SDK provider, an empty
 * module name or an instance count outside 0..3 makes initialize log and return without enabling
 * the pool.
 */
public interface PreloadConfiguration {

    /**
     * 激活的rn instance最大个数
     * @return 最大值是3， 为0时就主动提供了lazy build模式
     */
    int getInstanceNumber();

    /**
     * Must be non-empty or initialize refuses the configuration.
     */
    String getModuleName();

    SDKProvider getSDKProvider();
}
