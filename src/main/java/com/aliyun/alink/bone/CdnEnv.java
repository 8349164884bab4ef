package com.aliyun.alink.bone;

/**
 * cdn 环境
 */
public enum CdnEnv {
    /**
     * CDN environment choices: test or release.
     */
    Test,
    Release
}
