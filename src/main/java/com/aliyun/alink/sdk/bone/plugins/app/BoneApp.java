/*
 * Gives JavaScript one method that answers with a single JSON object. The object holds the host
 * app's package name, display label, version name and version code, and the isOpenSDK flag from
 * BoneBridgeConfig.
 */
package com.aliyun.alink.sdk.bone.plugins.app;

import android.content.pm.PackageInfo;

import com.aliyun.alink.sdk.bone.plugins.BoneBridgeConfig;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import org.json.JSONObject;

/**
 * JS bridge plugin with the host app's info.
 */
public class BoneApp extends BaseBonePlugin {
    public static final String API_NAME = "BoneApp";

    @MethodExported
    public void getAppInfo(BoneCallback boneCallback) {
        try {
            // Looks up this app's own package. Any exception here or while building the object
            // reaches the catch, and the JS side gets error 4201 instead of a result.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", info.packageName);
            jsonObject.put("appName", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            jsonObject.put("appVersion", info.versionName);
            jsonObject.put("appVersionCode", info.versionCode);
            jsonObject.put("isOpenSDK", BoneBridgeConfig.isOpenSDK);
            boneCallback.success(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            boneCallback.failed("4201", "INVOKE_UNKNOW");
        }
    }
}
