/*
 * Keeps two factories, one per page generation, that are set independently; RNGlobalConfig writes
 * both through its static setters.
 */
package com.aliyun.alink.alirn.launch;

import com.aliyun.alink.sdk.alirn.DefaultLaunchOptionsFactory;

/**
 * V1 factory may be null (the V1 builder falls back to DefaultLaunchOptionsFactory); V2 never is.
 */
public class LaunchOptionsFactoryHolder {
    LaunchOptionsFactory launchOptionsFactory;
    LaunchOptionsFactory launchOptionsFactoryV2 = new DefaultLaunchOptionsFactory();

    public LaunchOptionsFactory getLaunchOptionsFactory() {
        return launchOptionsFactory;
    }

    public void setLaunchOptionsFactory(LaunchOptionsFactory launchOptionsFactory) {
        this.launchOptionsFactory = launchOptionsFactory;
    }

    public LaunchOptionsFactory getLaunchOptionsFactoryV2() {
        return launchOptionsFactoryV2;
    }

    public void setLaunchOptionsFactoryV2(LaunchOptionsFactory launchOptionsFactoryV2) {
        // Ignoring null keeps the default, or the last non-null factory, in place, so callers of
        // getLaunchOptionsFactoryV2 need no null check.
        if (launchOptionsFactoryV2 != null) {
            this.launchOptionsFactoryV2 = launchOptionsFactoryV2;
        }
    }
}
