/*
 * Holds a plugin's name, runtime, version and SDK version, filled in by CacheHolder.
 */
package com.aliyun.alink.alirn.cache.modules;

public class PluginDetail {
    public String runtime;
    public String name;
    public String version;
    public String sdkVersion;
}
