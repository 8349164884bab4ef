/*
 * Boots the bone kit. init validates the config, normalizes its environment strings, registers the
 * system and app bridge plugins, starts BundleManager and wires the React Native global settings.
 * Most of the setup happens in initReactNative: it backs the RN cache with BundleManager, sets
 * launch options, configures two preload pools and registers the URL handler for React pages.
 * BundleManager serves the cache, the SDK provider and the config refresh, and it is started in
 * initBundleManager before initReactNative relies on it. init writes the normalized environments
 * back into the caller's config.
 */
package com.aliyun.alink.sdk.bonekit;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.alink.alirn.cache.CachePluginConfigCallback;
import com.aliyun.alink.alirn.cache.CachePluginDetailCallback;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;
import com.aliyun.alink.alirn.preload.PreloadConfiguration;
import com.aliyun.alink.alirn.preload.ReactInstanceManagerWrapperPool;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKCallback;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKInfo;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKProvider;
import com.aliyun.alink.alirn.usertracker.IUserTracker;
import com.aliyun.alink.bone.CdnEnv;
import com.aliyun.alink.business.acache.BundleManager;
import com.aliyun.alink.business.acache.BundleManagerConfig;
import com.aliyun.alink.business.acache.IResultListener;
import com.aliyun.alink.business.configmanager.SimpleConfigManager;
import com.aliyun.alink.sdk.bone.plugins.BoneBridgeConfig;
import com.aliyun.alink.sdk.bone.plugins.app.BoneApp;
import com.aliyun.alink.sdk.bone.plugins.system.BoneSystem;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.aliyun.alink.sdk.rn.external.ALinkExternalPackage;
import com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont.BoneReactTextShadowNode;
import com.aliyun.alink.utils.ALog;
import com.aliyun.iot.aep.component.router.Router;

import java.util.ArrayList;
import java.util.Locale;

public class BoneKitSDK {

    /**
     * Throws IllegalArgumentException for a null context, a null config or an empty appKey, before
     * any global state is touched.
     */
    public static void init(Context context, final BoneKitConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        if (config == null) {
            throw new IllegalArgumentException("config can not be null");
        }

        if (TextUtils.isEmpty(config.appKey)) {
            throw new IllegalArgumentException("appkey can not be empty");
        }

        Application app;
        // A non-Application context is replaced by its application context, so the setup below
        // always works on the Application.
        if (context instanceof Application) {
            app = (Application) context;
        } else {
            app = (Application) context.getApplicationContext();
        }

        // environment
        if (!"test".equals(config.cdnEnv) && !"alpha".equals(config.cdnEnv)) {
            config.cdnEnv = "release";
        }

        // serverEnv is kept only when it is daily, pre or sandbox, and anything else, null
        // included, becomes release. The comparison is case-sensitive, so "Daily" also becomes
        // release.
        if (!"daily".equals(config.serverEnv) && !"pre".equals(config.serverEnv) && !"sandbox".equals(config.serverEnv)) {
            config.serverEnv = "release";
        }
        // The open-SDK flag and plugin registration come first, then BundleManager, then React
        // Native, whose cache and SDK provider call into BundleManager.
        setOpenSdk(config.isOpenSDK);
        initBundleManager(app, config.appKey, config.appVersion, config.cdnEnv);
        initReactNative(app, config.cdnEnv, config.serverEnv, config.sdkVersion, config.userTracker, config.isOpenSDK);
    }

    /**
     * Sets the global open-SDK flag and registers BoneSystem and BoneApp in the plugin registry
     * under those names.
     */
    static void setOpenSdk(boolean isOpenSDK) {
        BoneBridgeConfig.isOpenSDK = isOpenSDK;
        BonePluginRegistry.register("BoneSystem", BoneSystem.class);
        BonePluginRegistry.register("BoneApp", BoneApp.class);
    }

    static void initBundleManager(final Application application, String boneAppkey, String appVer, String cdnEnv) {
        // 启动BundleManager
        BundleManager.instance(application);

        BundleManagerConfig.boneAppkey = boneAppkey;

        // The config manager is notified each time the app returns to the foreground; moving to
        // the background is ignored.
        final SimpleConfigManager configManager = SimpleConfigManager.getInstance(application);
        LifecycleRegistrar lifecycleRegistrar = new LifecycleRegistrar();
        lifecycleRegistrar.register(application, new LifecycleRegistrar.ForegroundListener() {
            @Override
            public void onFrontToBack() {

            }

            @Override
            public void onBackToFront() {
                configManager.onBackToFront();
            }
        });


        BundleManager.instance(application);
    }

    static void initReactNative(final Application application, String cdnEnv, final String serverEnv, final String sdkVersion, IUserTracker userTracker, boolean isOpenSDK) {
        RNGlobalConfig.pluginEnv = cdnEnv;

        // Adapter that serves RN cache requests from BundleManager. The async file and
        // plugin-detail lookups hand BundleManager's string result straight to the RN callback,
        // and getCacheFile returns the stored file path synchronously.
        RNGlobalConfig.setCache(new Cache() {
            @Override
            public void getCacheFileAsync(Context context, String name, String url, final CacheCallback callback) {
                BundleManager.instance(context).getAsync(name, url, new IResultListener() {
                    @Override
                    public void onResult(String s) {
                        callback.onFileReady(s);
                    }
                });
            }

            @Override
            public void getPluginDetailAsync(Context context, String pluginId, final CachePluginDetailCallback callback) {
                BundleManager.instance(context).getBundleInfo(pluginId, new IResultListener() {
                    @Override
                    public void onResult(String s) {
                        callback.onDetailReady(s);
                    }
                });
            }

            @Override
            public void getPluginConfigAsync(Context context, String pluginId, String configId, CachePluginConfigCallback callback) {

            }

            @Override
            public String getCacheFile(Context context, String name) {
                return BundleManager.instance(context).getFilePath(name);
            }
        });

        RNGlobalConfig.setUserTracker(userTracker);

        RNGlobalConfig.addBizPackage(new ALinkExternalPackage());

        // Each create call builds a new Bundle with the runtime name, runtime version, SDK version
        // and both environments; the key cndEnv is spelled that way.
        RNGlobalConfig.setLaunchOptionsFactory(new LaunchOptionsFactory() {
            @Override
            public Bundle create() {
                Bundle bundle = new Bundle(5);
                bundle.putString("runtime", "BoneReactNative");
                bundle.putString("runtimeVersion", "2.0.0");
                bundle.putString("sdkVersion", sdkVersion);
                bundle.putString("cndEnv", cdnEnv);
                bundle.putString("serverEnv", serverEnv);

                return bundle;
            }
        });

        // map serverEnv to the environment name used by RN
        String cdnEnv_rn;
        // Maps serverEnv to the RN environment name: daily and sandbox give development, pre gives
        // test, and anything else gives production. After normalization in init, "pre" yields
        // "test" and "release" yields "production".
        if ("daily".equalsIgnoreCase(serverEnv)) {
            cdnEnv_rn = "development";
        } else if ("pre".equalsIgnoreCase(serverEnv)) {
            cdnEnv_rn = "test";
        } else if ("sandbox".equalsIgnoreCase(serverEnv)) {
            cdnEnv_rn = "development";
        } else {
            cdnEnv_rn = "production";
        }
        RNGlobalConfig.setLaunchOptionsFactoryV2(application, cdnEnv, cdnEnv_rn);

        //is opensdk ?
        final String bundleUrl;
        // With cdnEnv "test" the default path is
        // <CdnEnv.host>/aic/h5/test/bone-base/base.android.js; the open-SDK variant differs only
        // in using market instead of aic.
        String defaultBundleUrl = String.format(Locale.ENGLISH, "%s/aic/h5/%s/bone-base/base.android.js", CdnEnv.host, cdnEnv);
        if (isOpenSDK) {
            bundleUrl = String.format(Locale.ENGLISH, "%s/market/h5/%s/bone-base/base.android.js", CdnEnv.host, cdnEnv);
        } else {
            bundleUrl = defaultBundleUrl;
        }

        // First-generation preload pool: one to three RN instances of module Bone loaded from
        // bundleUrl, with pre-rendering and reuse enabled.
        PreloadConfiguration rnPreloadConfiguration = new PreloadConfiguration() {
            @Override
            public int getMinInstanceNumber() {
                return 1;
            }

            @Override
            public int getMaxInstanceNumber() {
                return 3;
            }

            @Override
            public String getBundleUrl() {
                return bundleUrl;
            }

            @Override
            public String getModuleName() {
                return "Bone";
            }

            @Override
            public boolean isPreRenderEnable() {
                return true;
            }

            @Override
            public boolean isReuseEnable() {
                return true;
            }
        };
        ReactInstanceManagerWrapperPool.getInstance().initialize(application, rnPreloadConfiguration);

        // Both methods ask BundleManager for the bone-alink-rn SDK, and the default one passes an
        // empty version. An empty or null reply gives the callback a null SDKInfo; otherwise the
        // JSON is parsed with fastjson.
        final SDKProvider provider = new SDKProvider() {
            @Override
            public void getDefaultSDK(final SDKCallback callback) {
                BundleManager.instance(application).getSDKInfo("bone-alink-rn", "", new IResultListener() {
                    @Override
                    public void onResult(String resultJsonStr) {
                        SDKInfo info = null;
                        if (!TextUtils.isEmpty(resultJsonStr)) {
                            info = JSON.parseObject(resultJsonStr, SDKInfo.class);
                            ALog.i("getDefaultSDK", "getSDKinfo info = " + info);
                        }
                        callback.onSDKReady(info);
                    }
                });
            }

            @Override
            public void getSDK(String version, final SDKCallback callback) {
                BundleManager.instance(application).getSDKInfo("bone-alink-rn", version, new IResultListener() {
                    @Override
                    public void onResult(String resultJsonStr) {
                        SDKInfo info = null;
                        if (!TextUtils.isEmpty(resultJsonStr)) {
                            info = JSON.parseObject(resultJsonStr, SDKInfo.class);
                            ALog.i("getSDK", "getSDKinfo info = " + info);
                        }
                        callback.onSDKReady(info);
                    }
                });
            }
        };

        // Second-generation pool with an instance count of 0, resolving SDK versions through the
        // provider above.
        com.aliyun.alink.alirn.preloadV2.PreloadConfiguration rnPreloadConfigurationV2 = new com.aliyun.alink.alirn.preloadV2.PreloadConfiguration() {
            @Override
            public int getInstanceNumber() {
                return 0;
            }

            @Override
            public SDKProvider getSDKProvider() {
                return provider;
            }

            @Override
            public String getModuleName() {
                return "Bone";
            }
        };
        com.aliyun.alink.alirn.preloadV2.ReactInstanceManagerWrapperPool.getInstance().initialize(application, rnPreloadConfigurationV2);

        // register url handler
        BoneReactTextShadowNode.setFontFamilyForIconFont("alink_iconfont_20170630");

        // Both the http and the https form of the React page URL are routed to BoneUrlHandler.
        ArrayList<String> moduleUrlList = new ArrayList<>(2);
        moduleUrlList.add("http://app.example/page/react");
        moduleUrlList.add("https://app.example/page/react");

        Router.getInstance().registerModuleUrlHandler(moduleUrlList, new BoneUrlHandler());
    }
}
