/*
 * Global mutable settings read by BundleManager at each call: enable decides whether lookups reach
 * the provider, and h5Env is added to every UT event.
 */
package com.aliyun.alink.business.acache;

/**
 *  BundleManager 配置
 */
public class BundleManagerConfig {

    public static boolean debuggable = false;
    /**
     * 是否启用离线包，默认启用。
     */
    public static boolean enable = true;

    /**
     * 离线包请求环境，默认为release。
     */
    public static String h5Env = "release";
    /**
     * rn相关的版本号
     */
    public static String rnVersion = "3.0.0";

    public static String boneKey = "1";

    public static String boneAppkey = "";

    public static String apiVersion = "1.0.0";

    public static String pluginEnv = "release";
}
