/*
 * Process-wide registry. Four holders are created when the class loads, and each static setter
 * only forwards to its holder, so anyone who reads a holder through its getter sees the latest
 * value set. pluginEnv and boneKey are public static strings that other code writes and reads
 * directly.
 */
package com.aliyun.alink.alirn;

import android.app.Application;
import android.os.Bundle;

import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactoryHolder;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.aliyun.alink.alirn.usertracker.IUserTracker;
import com.aliyun.alink.alirn.usertracker.UserTrackerHolder;
import com.facebook.react.ReactPackage;

/**
 * React Native 运行环境的全局配置：缓存、业务 package、启动参数、埋点
 */
public class RNGlobalConfig {
    /**
     * Public mutable statics; no method in this class reads or writes them.
     */
    public static String pluginEnv;
    public static String boneKey;

    static CacheHolder cacheHolder = new CacheHolder();
    static BizPackageHolder bizPackageHolder = new BizPackageHolder();
    static LaunchOptionsFactoryHolder launchOptionsFactoryHolder = new LaunchOptionsFactoryHolder();
    static UserTrackerHolder userTrackerHolder = new UserTrackerHolder();

    public static CacheHolder getCacheHolder() {
        return cacheHolder;
    }

    public static BizPackageHolder getBizPackageHolder() {
        return bizPackageHolder;
    }

    public static LaunchOptionsFactoryHolder getLaunchOptionsFactoryHolder() {
        return launchOptionsFactoryHolder;
    }

    public static UserTrackerHolder getUserTrackerHolder() {
        return userTrackerHolder;
    }

    public static void setCache(Cache cache) {
        cacheHolder.setCache(cache);
    }

    public static void setUserTracker(IUserTracker userTracker) {
        userTrackerHolder.setUserTracker(userTracker);
    }

    /**
     * The holder drops null packages, so passing null here has no effect.
     */
    public static void addBizPackage(ReactPackage reactPackage) {
        bizPackageHolder.addBizPackage(reactPackage);
    }

    /**
     * This V1 setter accepts null and clears the factory, while the V2 holder setter ignores null.
     */
    public static void setLaunchOptionsFactory(LaunchOptionsFactory factory) {
        launchOptionsFactoryHolder.setLaunchOptionsFactory(factory);
    }

    /**
     * V2 页面的启动参数：cdn 环境与 RN 环境
     */
    public static void setLaunchOptionsFactoryV2(Application application, final String cdnEnv, final String rnEnv) {
        // The anonymous factory captures cdnEnv and rnEnv, so each create() call builds a new
        // Bundle with the keys "cdnEnv" and "env".
        launchOptionsFactoryHolder.setLaunchOptionsFactoryV2(new LaunchOptionsFactory() {
            @Override
            public Bundle create() {
                // The capacity of 2 matches the two keys put below.
                Bundle bundle = new Bundle(2);
                bundle.putString("cdnEnv", cdnEnv);
                bundle.putString("env", rnEnv);
                return bundle;
            }
        });
    }
}
