package com.aliyun.alink.bone;

/**
 * cdn 环境
 */
public enum CdnEnv {
    /**
     * CDN environment choices: test or release.
     */
    Test,
    Release;

    /**
     * CDN 地址（离线包、bundle 从这里下载），指向本机
     */
    public static String host = "http://127.0.0.1:30081";
}
