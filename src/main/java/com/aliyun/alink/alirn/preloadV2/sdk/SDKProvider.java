/*
 * Supplies SDK details through SDKCallback, either the default or by id.
 */
package com.aliyun.alink.alirn.preloadV2.sdk;

public interface SDKProvider {

    public void getDefaultSDK(SDKCallback callback);

    public void getSDK(String id, SDKCallback callback);



}
