/*
 * Process-wide static registries shared by every router. `targetMap` and `innerTargetMap` map keys
 * to `RouterBean`, and `prefixMap` maps a host to a prefix. `NativeRouter.matchInnerTarget`
 * iterates the inner map directly. Binding an existing key overwrites it, and no method here
 * removes or clears entries.
 */
package com.aliyun.alink.page.pageroutor;

import com.aliyun.alink.page.pageroutor.bean.RouterBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TargetManager {
    private static Map<String, RouterBean> targetMap = new ConcurrentHashMap<String, RouterBean>();
    private static Map<String, RouterBean> innerTargetMap = new ConcurrentHashMap<String, RouterBean>();
    private static Map<String, String>  prefixMap = new HashMap<>();

    /**
     * Wraps a plain value in a `RouterBean` with empty type and prefix and pt -1. Because the map
     * is a ConcurrentHashMap, a null key or value throws.
     */
    public static void bindTarget(String key, String value) {
        targetMap.put(key, new RouterBean(value,"","",-1));
    }

    public static void bindTarget(String key, RouterBean value) {
        targetMap.put(key, value);
    }

    public static boolean isTargetEmpty() {
        return targetMap == null || targetMap.isEmpty();
    }

    /**
     * Returns null for an empty map or an unknown key.
     */
    public static RouterBean getTarget(String key) {
        if (targetMap == null || targetMap.isEmpty()) {
            return null;
        }

        RouterBean value = targetMap.get(key);
        return value;
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every caller.
     */
    public static Map<String, RouterBean> getTargetMap() {
        return targetMap;
    }
    /**
     * Returns null when no prefix is bound for the host.
     */
    public static String getPrefix(String host) {
        if (prefixMap == null || prefixMap.isEmpty()) {
            return null;
        }

        String value = prefixMap.get(host);
        return value;
    }
    public static void bindPrefix(String key, String value) {
        prefixMap.put(key, value);
    }

    public static void bindInnerTarget(String key, RouterBean value) {
        innerTargetMap.put(key, value);
    }

    public static RouterBean getInnerTarget(String key) {


        if (innerTargetMap == null || innerTargetMap.isEmpty()) {
            return null;
        }

        RouterBean value = innerTargetMap.get(key);
        return value;
    }

    /**
     * Live map; `NativeRouter` iterates it while other threads may still bind entries.
     */
    public static Map<String, RouterBean> getInnerTargetMap() {
        return innerTargetMap;
    }


}
