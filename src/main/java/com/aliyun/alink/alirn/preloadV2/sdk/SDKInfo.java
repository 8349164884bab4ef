/*
 * Plain holder for one SDK's fields; entryName defaults to "Bone".
 */
package com.aliyun.alink.alirn.preloadV2.sdk;

public class SDKInfo {
    public String urlPrefix;
    public String entryName = "Bone";
    public String version;
    public String id;
    public String url;
}
