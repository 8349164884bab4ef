/*
 * Keeps the app's router and package configuration and syncs it with a remote config service. init
 * stores the identifying parameters and applies a bundled asset config. It also registers with
 * SimpleConfigManager, under group "alinkPackages", a request that fetches routers over MTOP and a
 * listener that applies each new config. applyConfig is where every config string is parsed. Its
 * "v2" object goes to BoneV2Router, its "v1.routers" object goes to ARouterUtil and the
 * routerPackageConfig cache, and the whole string goes to offlinePackageConfig and BundleManager.
 * The two getters return the cached strings, or apply the manager's stored copy when the cache is
 * empty.
 */
package com.aliyun.alink.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.acache.BundleManager;
import com.aliyun.alink.business.configmanager.SimpleConfigManager;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.open.PackageConfigRequestListener;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.page.pageroutor.ARouterUtil;
import com.aliyun.alink.page.pageroutor.BoneV2Router;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import mtopclass.mtop.openalink.alinkapp.dsir.get.routers.MtopOpenalinkAlinkappDsirGetRoutersRequest;

public class PackageConfigHelper {
    /**
     * These are set only by init when all six values are non-empty. requestRouters sends them as
     * request parameters.
     */
    public static String boneAppKey;
    public static String bonePlatform;
    public static String appVersion;
    public static String boneEnv;
    public static String rnVersion;
    public static String sdkVersion;
    public static final String GROUP = "alinkPackages";
    /**
     * Caches of the last applied config: the serialized "v1.routers" object and the whole raw
     * string. applyConfig compares against them to skip updates for identical input.
     */
    static String routerPackageConfig;
    static String offlinePackageConfig;
    /**
     * The last non-null context passed to init. applyConfig needs it to save the router update
     * time.
     */
    private static Context context;

    public static void init(Context context, String boneAppKey, String bonePlatform, String appVersion, String boneEnv, String rnVersion, String sdkVersion) {
        if(context != null){
            PackageConfigHelper.context = context;
        }
        // All six values must be non-empty. Otherwise nothing is stored, loaded or registered,
        // although a non-null context is still kept.
        if(context != null && !TextUtils.isEmpty(boneAppKey) && !TextUtils.isEmpty(bonePlatform) && !TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(boneEnv) && !TextUtils.isEmpty(rnVersion) && !TextUtils.isEmpty(sdkVersion)){
            PackageConfigHelper.boneAppKey = boneAppKey;
            PackageConfigHelper.bonePlatform = bonePlatform;
            PackageConfigHelper.appVersion = appVersion;
            PackageConfigHelper.boneEnv = boneEnv;
            PackageConfigHelper.rnVersion = rnVersion;
            PackageConfigHelper.sdkVersion = sdkVersion;
            loadPresetConfig(context);
            // The bundled preset is applied before registering, so the router tables are filled
            // before the remote config is involved.
            SimpleConfigManager.getInstance(context).registerConfig(GROUP, 3, new RouterConfigRequest(), new ConfigChangeListener());
        }
    }

    private static void loadPresetConfig(Context context) {
        if(context != null){
            BufferedReader tBufferedReader = null;
            try{
                // Reads assets/preset/config.json. Newlines are dropped while joining lines, which
                // JSON allows between tokens.
                InputStreamReader streamReader = new InputStreamReader(context.getResources().getAssets().open("preset/config.json"));
                tBufferedReader = new BufferedReader(streamReader);
                String readLine = null;
                String confStr = "";
                while ((readLine = tBufferedReader.readLine()) != null) {
                    confStr += readLine;
                }
                if(!TextUtils.isEmpty(confStr)){
                    applyConfig(confStr);
                }
            }catch (Exception e){
                // A missing or unreadable asset is only logged, so init carries on and still
                // registers with the config manager.
                ALog.e("PackageConfigHelper", "notfound offline package preset config" + e.getMessage());
            }finally {
                if (tBufferedReader != null) {
                    try {
                        tBufferedReader.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    public static String getOfflinePackageConfig(Context context) {
        String ret = offlinePackageConfig;
        if(TextUtils.isEmpty(ret)){
            // Filling the cache this way runs all of applyConfig, so router tables and
            // BundleManager may be updated as a side effect.
            applyConfig(SimpleConfigManager.getInstance(context).getConfig(GROUP));
            ret = offlinePackageConfig;
        }
        return ret;
    }

    public static String getRouterPackageConfig(Context context) {
        String ret = routerPackageConfig;
        if(TextUtils.isEmpty(ret)){
            applyConfig(SimpleConfigManager.getInstance(context).getConfig(GROUP));
            ret = routerPackageConfig;
        }
        return ret;
    }

    static void applyConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject configJson = JSON.parseObject(config);
                // Each section is optional, and any section that is absent is skipped.
                JSONObject routerTable = configJson.getJSONObject("v2");
                if (routerTable != null) {
                    BoneV2Router.getInstance().updateRouterTable(JSONObject.toJSONString(routerTable));
                }
                JSONObject v1Json = configJson.getJSONObject("v1");
                routerTable = v1Json != null ? v1Json.getJSONObject("routers") : null;

                if (routerTable != null) {
                    String newConfig = JSON.toJSONString(routerTable);
                    // Router side effects run only when the serialized routers differ from the
                    // cached string, so reapplying the same config leaves ARouterUtil and
                    // preferences untouched.
                    if (!TextUtils.equals(newConfig, routerPackageConfig)) {
                        routerPackageConfig = newConfig;
                        ARouterUtil.updateTargetMap(newConfig);
                        if(context != null){
                            try{
                                SharedPreferences sharedPreferences = context.getSharedPreferences("arouter_config_time", Context.MODE_PRIVATE);
                                // Any failure while saving the update time is ignored. The router
                                // map has already been updated by this point.
                                long updateTime = routerTable.getLong("updatetime");
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putLong("arouter_updatetime",updateTime);
                                editor.commit();

                            }catch (Exception e){
                            }
                        }
                    }
                }
                JSON.toJSONString(routerTable);
                // The raw strings are compared, so any textual difference counts as a change and
                // triggers BundleManager.
                if (!TextUtils.equals(config, offlinePackageConfig)) {
                    offlinePackageConfig = config;
                    BundleManager tBundleManager = new BundleManager();
                    tBundleManager.notifyUpdate(config);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    static class ConfigChangeListener implements SimpleConfigManager.IOnConfigChangedListener {

        private ConfigChangeListener() {
        }

        @Override
        public boolean needUIThread() {
            // Returning true tells the config manager that onConfigChanged needs the UI thread.
            return true;
        }

        @Override
        public void onConfigChanged(String config) {
            applyConfig(config);
        }
    }

    public interface ResponseHandler {
        void handleResponse(MTopResponse response, SimpleFuture<String> future);
    }

    public static class RouterConfigRequest implements SimpleConfigManager.IConfigRequest, ResponseHandler {

        private RouterConfigRequest() {
        }

        @Override
        public String doRequest() {
            String result = "";
            try {
                SimpleFuture<String> future = new SimpleFuture<String>();
                if (!TextUtils.isEmpty(ARouter.getBoneKey())) {
                    requestRouters(future);
                }
                result = future.get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        void requestRouters(final SimpleFuture<String> future) {
            MtopOpenalinkAlinkappDsirGetRoutersRequest getRouterRequest = new MtopOpenalinkAlinkappDsirGetRoutersRequest();
            getRouterRequest.setBonePlatform(bonePlatform);
            getRouterRequest.setAppVersion(appVersion);
            getRouterRequest.setBoneEnv(boneEnv);
            getRouterRequest.setRnVersion(rnVersion);
            getRouterRequest.setBoneAppKey(boneAppKey);
            getRouterRequest.setBoneVersion(sdkVersion);
            // The user ID is sent only when a logged-in user ID is present.
            if (!TextUtils.isEmpty(AlinkLoginBusiness.getInstance().getUserID())) {
                getRouterRequest.setUserId(AlinkLoginBusiness.getInstance().getUserID());
            }
            // This object is passed as the ResponseHandler together with the future, so the
            // listener can hand the MTOP reply to handleResponse.
            MTopBusiness mTopBusiness = new MTopBusiness(new PackageConfigRequestListener(this, future));
            mTopBusiness.request(getRouterRequest, null);
        }

        @Override
        public void handleResponse(MTopResponse response, SimpleFuture<String> future) {
            // A reply with no data completes the future with "" so doRequest returns at once
            // instead of waiting out its timeout. Otherwise the nested data payload is serialized
            // to a JSON string.
            if (response.getData() == null) {
                future.set("");
            } else {
                String routerConfig = JSON.toJSONString(response.data.data);
                future.set(routerConfig);
            }
        }


    }
}
