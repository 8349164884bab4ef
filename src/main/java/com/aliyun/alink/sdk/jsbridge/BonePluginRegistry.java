package com.aliyun.alink.sdk.jsbridge;

import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide table of JS plugin names and their classes. A second register under one name
 * replaces the first.
 */
public class BonePluginRegistry {

    private static final ConcurrentHashMap<String, Class<? extends BaseBonePlugin>> plugins = new ConcurrentHashMap<>();

    public static void register(String name, Class<? extends BaseBonePlugin> pluginClass) {
        plugins.put(name, pluginClass);
    }

    public static void unregister(String name) {
        plugins.remove(name);
    }

    static Class<? extends BaseBonePlugin> get(String name) {
        return name == null ? null : plugins.get(name);
    }
}
