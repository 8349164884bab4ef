/*
 * Holder carrying one BundleConfigV1 and one BundleConfigV2 side by side.
 */
package com.aliyun.alink.business.acache.ocache.bean;

public class BundleConfigMerge {
    public BundleConfigV1 v1;
    public BundleConfigV2 v2;
}
