/*
 * Adjusts login and logout requests before they are sent: onRequest compares the method name with
 * the two constants and passes other methods through untouched. Both handlers treat params as a
 * HashMap, inject defaults, and call setParams, which clears the request's cached payload.
 */
package com.aliyun.alink.business.alink;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.SystemUtil;

import java.util.HashMap;

/**
 * 请求拦截器, 对login和logout请求添加处理.
 */
public class DefaultGlobalRequestWatcher implements IRequestWatcher {

    private static final String TAG = "DefaultRequestWatcher";

    public DefaultGlobalRequestWatcher() {
        super();
    }

    @Override
    public void onRequest(ALinkRequest request) {
        if (request != null) {
            String method = request.getMethod();
            if (!TextUtils.isEmpty(method)) {
                if (ALinkConstant.METHOD_LoginUser.equals(method)) {//login request
                    onLoginUser(request);
                } else if (ALinkConstant.METHOD_LogoutUser.equals(method)) {
                    onLogoutUser(request);
                }
            }
        }
    }


    /**
     * Any params object that is not a HashMap makes the cast throw; the handler then logs and
     * returns, leaving the request unchanged. Null params start a new map.
     */
    protected void onLoginUser(ALinkRequest request) {
        HashMap<String, String> params = null;

        try {
            params = (HashMap<String, String>)request.getParams();

            if (params == null) {
                params = new HashMap<String, String>();
            }
        } catch (Exception e) {
            ALog.e(TAG, "onLoginUser()", e);

            return;
        }

        // Only the "test" environment adds env_tag "1"; other values leave params without it.
        if ("test".equals(ALinkConfigure.homeJsEnv)) {
            params.put("env_tag", "1");
        }

        //appid, deviceid 默认拿deviceid
        String deviceid = SystemUtil.getDeviceID();
        // An existing appid, even an empty string, is kept. The device ID is used only when appid
        // is absent and the ID is non-empty.
        if (params.get("appid") == null && !TextUtils.isEmpty(deviceid)) {
            params.put("appid", deviceid);
        }

        request.setParams(params);
    }

    /**
     * Same flow as onLoginUser without the environment tag.
     */
    protected void onLogoutUser(ALinkRequest request) {
        HashMap<String, String> params = null;

        try {
            params = (HashMap<String, String>)request.getParams();

            if (params == null) {
                params = new HashMap<String, String>();
            }
        } catch (Exception e) {
            ALog.e(TAG, "onLogoutUser()", e);

            return;
        }

        //appid, deviceid 默认拿deviceid
        String deviceid = SystemUtil.getDeviceID();
        if (params.get("appid") == null && !TextUtils.isEmpty(deviceid)) {
            params.put("appid", deviceid);
        }

        request.setParams(params);
    }
}
