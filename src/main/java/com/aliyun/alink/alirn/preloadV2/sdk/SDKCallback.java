package com.aliyun.alink.alirn.preloadV2.sdk;

/**
 * Called by the SDK provider once the bundle info is available.
 */
public interface SDKCallback {
    /**
     * 提供SDK版本信息
     * @param sdkInfo sdk版本信息
     */
    void onSDKReady(SDKInfo sdkInfo);
}
