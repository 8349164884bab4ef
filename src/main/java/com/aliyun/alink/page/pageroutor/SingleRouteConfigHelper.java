/*
 * Fetches the router config for one business code and reports it to an `ISingleRouterListener`.
 * `getConfig` builds an MTop request from the code and `PackageConfigHelper`'s static values, and
 * hands `MTopBusiness` a `RouteConfigRequestListener` built around this helper. `handleResponse`
 * turns a response into `onSuccess(bizCode, data)` or `onFail("")`.
 */
package com.aliyun.alink.page.pageroutor;

import android.text.TextUtils;

import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.open.RouteConfigRequestListener;
import com.aliyun.alink.page.pageroutor.listener.ISingleRouterListener;
import com.aliyun.alink.utils.PackageConfigHelper;

import mtopclass.mtop.openalink.alinkapp.dsir.get.routers.MtopOpenalinkAlinkappDsirGetRouterRequest;

public class SingleRouteConfigHelper {
    public static final String GROUP = "alinkSingleRouter";
    private ISingleRouterListener listener;
    private String bizCode ;

    public ISingleRouterListener getListener() {
        return listener;
    }

    public SingleRouteConfigHelper(String code,ISingleRouterListener callback) {
        listener = callback;
        bizCode = code;
    }

    /**
     * The request is sent with no extra parameters; nothing here waits for or returns the result.
     */
    public void getConfig() {
        MtopOpenalinkAlinkappDsirGetRouterRequest request = new MtopOpenalinkAlinkappDsirGetRouterRequest();
        request.setBizCode(bizCode);
        request.setBonePlatform(PackageConfigHelper.bonePlatform);
        request.setAppVersion(PackageConfigHelper.appVersion);
        request.setBoneEnv(PackageConfigHelper.boneEnv);
        request.setRnVersion(PackageConfigHelper.rnVersion);
        request.setBoneAppKey(PackageConfigHelper.boneAppKey);
        request.setBoneVersion(PackageConfigHelper.sdkVersion);
        MTopBusiness mTopBusiness = new MTopBusiness(new RouteConfigRequestListener(this));
        mTopBusiness.request(request, null);
    }

    /**
     * 响应回调分发
     */
    public void handleResponse(MTopResponse response) {
        // With no listener, the response is dropped. Null data, an empty inner data string, or any
        // exception while reading `response.data.data` each produce `onFail("")`.
        Object object = response.getData();
        if (listener != null) {
            if (object == null) {
                listener.onFail("");
            } else {
                try {
                    String data = response.data.data.toString();
                    if (!TextUtils.isEmpty(data)) {
                        listener.onSuccess(bizCode,data);
                    } else {
                        listener.onFail("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFail("");
                }
            }
        }
    }

}
