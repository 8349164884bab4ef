/*
 * Gives JavaScript one method that reports the phone in a single JSON object: platform, OS release
 * and API level, brand and model, default locale, and screen width and height in pixels with
 * density. All values are read fresh on each call.
 */
package com.aliyun.alink.sdk.bone.plugins.system;

import android.os.Build;
import android.util.DisplayMetrics;

import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS bridge plugin with the phone's system info.
 */
public class BoneSystem extends BaseBonePlugin {
    public static final String API_NAME = "BoneSystem";

    @MethodExported
    public void getSystemInfo(BoneCallback boneCallback) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "android");
            jsonObject.put("systemVersion", Build.VERSION.RELEASE);
            jsonObject.put("apiLevel", Build.VERSION.SDK_INT);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            // Locale's toString gives forms such as en_US, with an underscore, rather than a
            // language tag.
            jsonObject.put("language", Locale.getDefault().toString());
            jsonObject.put("screenWidth", metrics.widthPixels);
            jsonObject.put("screenHeight", metrics.heightPixels);
            jsonObject.put("density", metrics.density);
            boneCallback.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            boneCallback.failed("4201", "INVOKE_UNKNOW");
        }
    }
}
