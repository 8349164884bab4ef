/*
 * Holds one registered config's key, latest value, request, optional listener and mode bit flags.
 */
package com.aliyun.alink.business.configmanager;

class ConfigEntry {
    public String key;
    public String value;
    public SimpleConfigManager.IConfigRequest request;
    public SimpleConfigManager.IOnConfigChangedListener listener;
    public int flags;
}
