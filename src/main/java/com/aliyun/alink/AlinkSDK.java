/*
 * Static entry point that sets the SDK up in a fixed order: setEnv must run before init, and
 * setCdnEnv before initBoneKit. Both setters only save enum values in static fields. init hands
 * the login adaptor and appkey to LinkSDK once. initBoneKit then checks that init has run and that
 * BoneKit is on the classpath, turns the saved environments into strings in a BoneKitConfig,
 * registers the JS bridge plugins, and starts routing, package config and tracking. The two static
 * flags make repeated calls no-ops and turn out-of-order calls into RuntimeExceptions.
 */
package com.aliyun.alink;

import android.app.Application;
import android.content.Context;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.bone.CdnEnv;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.ut.UTHelper;
import com.aliyun.alink.open.UserTracker;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.page.pageroutor.ArouterConfig;
import com.aliyun.alink.sdk.bone.plugins.deviceconfig.BoneDeviceHotspotConfigure;
import com.aliyun.alink.sdk.bone.plugins.deviceconfig.BoneDeviceWifiConfigure;
import com.aliyun.alink.sdk.bone.plugins.devicewatcher.BoneDeviceWatcher;
import com.aliyun.alink.sdk.bone.plugins.request.BoneRequestPlugin;
import com.aliyun.alink.sdk.bone.plugins.router.BoneRTCRouter;
import com.aliyun.alink.sdk.bone.plugins.useraccount.BoneUserAccount;
import com.aliyun.alink.sdk.bone.plugins.ut.BoneUTBridgePlugin;
import com.aliyun.alink.sdk.bonekit.BoneKitConfig;
import com.aliyun.alink.sdk.bonekit.BoneKitSDK;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.aliyun.alink.utils.ALog;
import com.aliyun.alink.utils.PackageConfigHelper;

/**
 * AlinkSDK是开发者接入"阿里生活物联网平台"的总入口
 */
public class AlinkSDK {
    private static final String TAG = AlinkSDK.class.getName();
    /**
     * Set to true near the start of initBoneKit. Once it is true, later initBoneKit calls do
     * nothing and setCdnEnv throws.
     */
    static boolean boneKitInitialized = false;
    /**
     * Set by the first init call. Once it is true, later init calls are ignored, setEnv throws,
     * and initBoneKit may proceed.
     */
    static boolean sdkInitialized = false;
    /**
     * Default values, used when the setters are never called. They are only read inside
     * initBoneKit.
     */
    static CdnEnv cdnEnv = CdnEnv.Release;
    static ALinkEnv alinkEnv = ALinkEnv.Online;
    public static final String VERSION = "4.0.0";

    /**
     * AlinkSDK初始化
     *
     * @param context      Android Application Context
     * @param appkey       业务在IoT平台上的AppKey
     * @param loginAdaptor 业务的登录模块
     */
    public static void init(Context context, String appkey,
                            IAlinkLoginAdaptor loginAdaptor) {
        // The flag is set before delegating, so if LinkSDK.init throws, a second init call will
        // not retry it.
        if (!sdkInitialized) {
            sdkInitialized = true;
            // The adaptor is set before LinkSDK.init, so on a first call the adaptor's
            // initServices finds no context and does nothing. initInternal starts the services
            // afterwards.
            LinkSDK.setLoginAdaptor(loginAdaptor);
            LinkSDK.init(context, appkey);
        }
    }

    /**
     * 初始化BoneKit，集成H5容器能力
     *
     * @param context    AndroidContext
     * @param appKey     业务在IoT平台上的AppKey
     * @param appVersion App的版本号
     * @param debuggable 是否开启调试
     */
    public static void initBoneKit(Context context, String appKey, String appVersion,
                                   boolean debuggable) {
        // Repeat calls return silently and ignore their new arguments.
        if (!boneKitInitialized) {
            if (!sdkInitialized) {
                throw new RuntimeException("please call init() before initBoneKit()");
            }

            if (!hasBoneKit()) {
                throw new RuntimeException("can not initialize BoneKit, please import the dependencies for BoneKit");
            }
            // The flag is set before any setup, so a failure further down leaves BoneKit marked as
            // initialized and it is never retried.
            boneKitInitialized = true;
            BoneKitConfig boneKitConfig = new BoneKitConfig();
            boneKitConfig.appKey = appKey;
            boneKitConfig.appVersion = appVersion;
            boneKitConfig.sdkVersion = VERSION;
            boneKitConfig.isOpenSDK = true;
            boneKitConfig.debuggable = debuggable;
            // Only CdnEnv.Test maps to "test"; every other value stays "release".
            boneKitConfig.cdnEnv = "release";
            if (CdnEnv.Test.equals(cdnEnv)) {
                boneKitConfig.cdnEnv = "test";
            }

            // Daily maps to "daily", Sandbox to "sandbox" and Preview to "pre". Online, or any
            // other value, keeps "release".
            boneKitConfig.serverEnv = "release";
            if (ALinkEnv.Daily.equals(alinkEnv)) {
                boneKitConfig.serverEnv = "daily";
            } else if (ALinkEnv.Sandbox.equals(alinkEnv)) {
                boneKitConfig.serverEnv = "sandbox";
            } else if (ALinkEnv.Preview.equals(alinkEnv)) {
                boneKitConfig.serverEnv = "pre";
            }
            boneKitConfig.userTracker = new UserTracker(appKey);
            BoneKitSDK.init(context, boneKitConfig);

            // Pages look plugins up by these exact string names, so each name must stay as written
            // even where it differs from its class name.
            BonePluginRegistry.register("BoneDeviceWatcher", BoneDeviceWatcher.class);
            BonePluginRegistry.register("BoneUserTrack", BoneUTBridgePlugin.class);
            BonePluginRegistry.register("BoneRequest", BoneRequestPlugin.class);
            BonePluginRegistry.register("BoneUserAccount", BoneUserAccount.class);
            BonePluginRegistry.register("BoneRCTRouter", BoneRTCRouter.class);
            BonePluginRegistry.register("BoneDeviceHotspotConfigure", BoneDeviceHotspotConfigure.class);
            BonePluginRegistry.register("BoneDeviceWifiConfigure", BoneDeviceWifiConfigure.class);

            // ARouter.init runs before ArouterConfig.config is read for the RN environment passed
            // to PackageConfigHelper.
            ARouter.init(context, RNGlobalConfig.pluginEnv, "2.0.0", appKey);
            PackageConfigHelper.init(context,
                    appKey,
                    "android",
                    appVersion,
                    RNGlobalConfig.pluginEnv,
                    ArouterConfig.config.getRNEnv(),
                    VERSION);

            // The cast is applied to the application context, which is always an Application,
            // so any Context the caller passes is accepted here.
            UTHelper.initSDK((Application) context.getApplicationContext());
        }
    }

    /**
     * 设置AlinkSDK 日志级别，SDK运行过程中，可实时显示或者隐藏日志
     *
     * @param level 日志级别
     */
    public static void setLogLevel(byte level) {
        // The utils ALog and LinkSDK's own logger are separate, so both are updated.
        ALog.setLevel(level);
        LinkSDK.setLogLevel(level);
    }

    /**
     * 用来设置AlinkSDK运行环境，是测试环境还是正式环境
     *
     * @param context Android Application Context
     * @param env     Alink环境
     * @see ALinkEnv
     */
    @Deprecated
    public static void setEnv(Context context, ALinkEnv env) {
        // The env is kept locally for initBoneKit's string mapping and also forwarded to LinkSDK,
        // which pushes it into the network singletons.
        if (sdkInitialized) {
            throw new RuntimeException("please call setEnv() before init()");
        }
        alinkEnv = env;
        LinkSDK.setEnv(context, env);
    }

    /**
     * 设置获取CDN资源的环境，用此CDN环境获取的资源，可以是预览版本，也可以是正式发布版本
     *
     * @param env CDN环境
     */
    public static void setCdnEnv(CdnEnv env) {
        // cdnEnv is only read by initBoneKit, so a change made after that call would have no
        // effect.
        if (boneKitInitialized) {
            throw new RuntimeException("please call setCdnEnv() before initBoneKit()");
        }
        cdnEnv = env;
    }

    /**
     * A reflection probe: if Class.forName throws because the class is absent, the exception is
     * swallowed and the result is false.
     */
    static boolean hasBoneKit() {
        boolean has = false;
        try {
            Class.forName("com.aliyun.alink.sdk.bonekit.BoneKitSDK");
            has = true;
        } catch (Exception ex) {
            // BoneKit is not on the classpath
        }
        return has;
    }
}
