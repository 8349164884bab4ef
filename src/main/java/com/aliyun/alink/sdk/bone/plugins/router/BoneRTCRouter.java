/*
 * Exposes page navigation to the JS bridge. open turns a JSON params object into a Bundle and
 * routes the current activity to a URL through ARouter, and isValidURL reports whether ARouter
 * accepts a URL. When open asks for a result it launches with REQUEST_CODE_BONEROUTER, and the
 * matching onActivityResult call emits BoneReceivedResult with the returned extras. Each exported
 * method answers through its BoneCallback.
 */
package com.aliyun.alink.sdk.bone.plugins.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.alirn.utils.ConvertUtils;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BoneRTCRouter extends BaseBonePlugin {

    public static final String NAME = "BoneRCTRouter";

    /**
     * Request code passed to navigateForResult; onActivityResult only forwards results that carry
     * this value, so both sides change together.
     */
    public static final int REQUEST_CODE_BONEROUTER = 1001;


    /**
     * Every top-level key of params is copied into the Bundle with getString, and the whole object
     * is also stored under extraParams. The callback gets {"result":true} when ARouter handles the
     * URL, error 4801 when there is no bridge or current activity, and an empty-code failure
     * otherwise.
     */
    @MethodExported
    public void open(String url, JSONObject params, JSONObject options, final BoneCallback boneCallback) {
        final JSONObject retByJson = new JSONObject();


        Bundle pageBundle = null;
        // An empty JSONObject serializes as "{}", which is not empty text, so {} still yields a
        // Bundle holding only extraParams; only a null params leaves pageBundle null.
        if (params != null && !TextUtils.isEmpty(params.toString())) {
            pageBundle = new Bundle();
            Iterator<String> it = params.keys();
            try {
                // A JSONException on one key ends the loop, so later keys are skipped, while
                // extraParams still carries every key.
                while (it.hasNext()) {
                    String key = it.next();
                    pageBundle.putString(key, params.getString(key));
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
            pageBundle.putString("extraParams", params.toString());  //增加extraParams传递json格式的额外参数
        }

        // The Bundle is built before this check, so it is discarded when the bridge or its
        // activity is missing.
        if (jsBridge == null || jsBridge.getCurrentActivity() == null) {
            boneCallback.failed("4801", "FAILED_NO_INITIALIZED");
        } else {
            Activity activity = jsBridge.getCurrentActivity();

            boolean isNeedReceiveResult = false;
            if (options != null && !TextUtils.isEmpty(options.toString())) {
                try {
                    // A missing key throws here, and the empty catch keeps isNeedReceiveResult
                    // false, so plain navigation is the default.
                    isNeedReceiveResult = options.getBoolean("isReceivedResult");
                } catch (JSONException e) {
                }
            }

            if (isNeedReceiveResult) { //如果需要处理返回结果
                //带返回数据的路由
                boolean isHandle = ARouter.putExtras(pageBundle).navigateForResult(activity, url, REQUEST_CODE_BONEROUTER);
                // Success only means ARouter accepted the URL; data returned by the opened page
                // arrives later through onActivityResult.
                if (isHandle) {  //被跳转页面处理了
                    try {
                        retByJson.put("result", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boneCallback.success(retByJson);
                } else {
                    boneCallback.failed("", "url is validate");
                }
            } else {
                boolean isHandle = ARouter.putExtras(pageBundle).navigate(activity, url);
                if (isHandle) {  //被跳转页面处理了
                    try {
                        retByJson.put("result", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boneCallback.success(retByJson);
                } else {
                    boneCallback.failed("", "url is validate");
                }
            }
        }

    }


    /**
     * 判断url是否合法
     */
    @MethodExported(name = "isValidURL")
    public void isValidURL(String url, BoneCallback boneCallback) {
        JSONObject jsonObject = new JSONObject();
        // Both branches report through success with a boolean result, so callers read validity
        // from result, not from a failed callback.
        if (ARouter.isValidURL(url)) {  //有效的地址
            try {
                jsonObject.put("result", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {   //无效的地址
            try {
                jsonObject.put("result", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        boneCallback.success(jsonObject);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handler runs for every request code; only REQUEST_CODE_BONEROUTER results are
        // forwarded to JS.
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_CODE_BONEROUTER) {
            // jsonData stays null when the intent is null or its extras fail to convert, so the
            // event then carries null; resultCode is never sent.
            JSONObject jsonData = null;
            if (data != null) {
                try {
                    jsonData = ConvertUtils.Bundle2JSONObject(data.getExtras());
                } catch (Exception e) {
                    jsonData = null;
                    e.printStackTrace();
                }
            }
            jsBridge.emit("BoneReceivedResult", jsonData);
        }
    }

}
