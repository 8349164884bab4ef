package com.aliyun.alink.sdk.bonekit;

import com.aliyun.alink.alirn.usertracker.IUserTracker;

public class BoneKitConfig {

    public boolean debuggable; // 是否启用调试入口，默认false

    public String appKey; // bone分配的appkey
    public String appVersion; //宿主App的版本

    public String cdnEnv; // release, test, alpha
    public String serverEnv; // release, daily, pre, sandbox

    public String sdkVersion;

    public IUserTracker userTracker;


    /**
     * Chooses which base bundle URL BoneKitSDK preloads.
     */
    public boolean isOpenSDK; //是否是直接使用该sdk,而没有使用alink-app编译拉取,如果是,则解析js bundle会有不同形式
}
