/*
 * Lists the back-end environments stored in ALinkConfigure.alinkEnv, whose default is Online.
 */
package com.aliyun.alink.business.alink;

public enum ALinkEnv {
    /**
     * 开发环境
     */
    Daily,
    /**
     * 预发环境
     */
    Preview,
    /**
     * 线上环境
     */
    Online,
    Sandbox
}
