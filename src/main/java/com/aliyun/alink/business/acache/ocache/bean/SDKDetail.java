/*
 * Plain record of an SDK's id, runtime, version and URL.
 */
package com.aliyun.alink.business.acache.ocache.bean;

public class SDKDetail {
    public String id;
    public String runtime;
    public String version;
    public String url;
}
