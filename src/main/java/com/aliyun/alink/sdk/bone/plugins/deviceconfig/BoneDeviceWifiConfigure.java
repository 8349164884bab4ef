/*
 * JS-bridge plugin for broadcast Wi-Fi provisioning through the DeviceCenterBiz singleton.
 * getCurrentSsid returns the phone's SSID only while the active network is Wi-Fi. startConfigure
 * hands ssid, password and model to the SDK, and its reply only means the run was started.
 * Progress comes back through MyConfigCallback as configureResult events, and stopConfigure ends
 * the run.
 */
package com.aliyun.alink.sdk.bone.plugins.deviceconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.utils.ALog;

import java.util.Map;

import org.json.JSONObject;

public class BoneDeviceWifiConfigure extends BaseBonePlugin {

    private final static String TAG = "BoneDeviceWifiConfigure";

    public final static String API_NAME = "BoneDeviceWifiConfigure";

    @MethodExported
    public void getCurrentSsid(BoneCallback bone) {
        ALog.d(TAG, "getCurrentSsid()");
        // A null callback returns at once, before any check is made.
        if (bone == null) {
            return;
        }
        //检测当前手机是否连接到Wi-Fi
        if (!isWifi(context)) {
            bone.failed("NO_WIFI", "当前连接不是WiFi网络");
            return;
        }

        // An empty SSID is reported as EMPTY_SSID rather than as success.
        String ssid = DeviceCenterBiz.getInstance().getCurrentSsid(context);
        if (!TextUtils.isEmpty(ssid)) {
            JSONObject data = new JSONObject();
            try {
                data.put("ssid", ssid);
            } catch (Exception e) {

            }

            bone.success(data);

        } else {
            bone.failed("EMPTY_SSID", "获取SSID错误");
        }

    }


    @MethodExported
    public void startConfigure(String ssid, String password, String model, BoneCallback bone) {
        ALog.d(TAG, "startConfigure()");
        // Only ssid is validated, so password and model may be null or empty.
        if (TextUtils.isEmpty(ssid)) {
            ALog.d(TAG, "startConfigure(),ssid is empty");
            if (bone != null) {
                bone.failed("SSID_EMPTY", "ssid is empty");
            }
            return;
        }

        DCAlibabaConfigParams params = new DCAlibabaConfigParams();
        params.ssid = ssid;
        params.password = password;
        // Broadcast mode and version 2 are fixed, and the model is passed with shouldFilterModel
        // enabled.
        params.aliMode = DCAliMode.Broadcast;
        params.aliVersion = 2;
        params.model = model;
        params.shouldFilterModel = true;

        try {
            DeviceCenterBiz.getInstance().startDeviceConfig(context, params, new MyConfigCallback());
            if (bone != null) {
                // Succeeds with no payload once the SDK call returns without throwing. Any
                // exception is reported as SDK_ERROR with its text.
                bone.success(null);
            }
        } catch (Exception e) {
            ALog.d(TAG, "startConfigure(),err, e= " + e.toString());
            e.printStackTrace();
            if (bone != null) {
                bone.failed("SDK_ERROR", e.toString());
            }
        }
    }

    @MethodExported
    public void stopConfigure(BoneCallback bone) {
        ALog.d(TAG, "stopConfigure()");
        try {
            DeviceCenterBiz.getInstance().stopDeviceConfig();
            if (bone != null) {
                bone.success(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (bone != null) {
                bone.failed("SDK_ERROR", e.toString());
            }
        }
    }

    private void emit(String method, JSONObject json) {
        try {
            json.put("method", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsBridge.emit(API_NAME, json);
    }

    /**
     * Returns true only when the active network's type is TYPE_WIFI. A null context, a missing
     * ConnectivityManager or no active network all give false.
     */
    private boolean isWifi(Context mContext) {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return false;
    }

    private class MyConfigCallback implements IConfigCallback {

        @Override
        public void onSuccess(Map infos) {
            try {
                ALog.d(TAG, "success,info=" + com.alibaba.fastjson.JSONObject.toJSONString(infos));
                if (infos != null && infos.containsKey("state") && infos.get("state") != null && ((String) infos.get("state")).equals("CODE_CONFIG_SUCC_WAIT_ACTIVE")) {
                    JSONObject json = new JSONObject(infos);
                    JSONObject params = new JSONObject();
                    params.put("result", json);
                    emit("configureResult", params);
                }
            } catch (Exception e) {
                ALog.d(TAG, "startProvision Success，parse error");
            }
        }

        @Override
        public void onFailure(DCErrorCode resultCode) {
            try {
                JSONObject params = new JSONObject();
                JSONObject error = new JSONObject();
                error.put("code", resultCode.code);
                error.put("msg", resultCode.msg);
                params.put("error", error);
                emit("configureResult", params);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
