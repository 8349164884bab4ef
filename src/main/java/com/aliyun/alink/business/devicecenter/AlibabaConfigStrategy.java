/*
 * Starts and stops Alibaba-mode device provisioning by checking the request and then handing it to
 * the AlinkDeviceConfigBiz singleton. startConfig runs two gates in order: first that the
 * provisioning class can be found by name, then that the parameters are valid. Each gate reports
 * its own error to the callback, so startConfig only returns when either fails. Only after both
 * pass is the request handed on, with the stored context. stopConfig stops and then destroys that
 * same singleton.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCheckValid;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * 配网策略：校验参数后交给AlinkDeviceConfigBiz执行
 */
public class AlibabaConfigStrategy implements IConfigCheckValid, IConfigStrategy {

    /**
     * isSupportCheck looks this name up at run time; if the lookup fails, every start ends with
     * CONFIG_CLASS_NOT_FOUND on the callback.
     */
    private final String configClassName = "com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz";
    /**
     * Stays null when the no-argument constructor is used, and is then passed on to
     * AlinkDeviceConfigBiz.startConfig as null.
     */
    private Context context = null;

    public AlibabaConfigStrategy() {

    }

    public AlibabaConfigStrategy(Context context) {
        this.context = context;
    }

    /**
     * Reports CONFIG_CLASS_NOT_FOUND to the callback itself, so a caller only needs the boolean to
     * decide whether to stop.
     */
    @Override
    public boolean isSupportCheck(IConfigCallback callback) {
        boolean result = true;
        if (false == AlinkHelper.isClassExist(configClassName)) {
            DCErrorCode error = DCErrorCode.CONFIG_CLASS_NOT_FOUND();
            AlinkHelper.onFailCallbck(callback, error);
            result = false;
        }
        return result;
    }

    /**
     * The type check also guards the cast in startConfig. For example, aliMode Broadcast with
     * aliVersion 3 fails with PARAMS_ERROR, while any other non-null mode passes without looking
     * at aliVersion. Each failure is reported to the callback before false is returned.
     */
    @Override
    public boolean isParamsVaild(IConfigCallback callback, DCConfigParams params) {
        boolean result = true;

        if (false == (params instanceof DCAlibabaConfigParams)) {
            AlinkHelper.onFailCallbck(callback,
                    DCErrorCode.PARAMS_ERROR().setMsg("params is not DCAlibabaConfigParams type"));
            result = false;
        } else {

            DCAlibabaConfigParams paramsCls = (DCAlibabaConfigParams) params;

            if (null == paramsCls.aliMode) {
                AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("aliMode is null"));
                result = false;
            } else if (DCAliMode.Broadcast == paramsCls.aliMode) { // aliVersion 必须
                if (1 != paramsCls.aliVersion && 2 != paramsCls.aliVersion) {
                    AlinkHelper.onFailCallbck(callback,
                            DCErrorCode.PARAMS_ERROR().setMsg("aliVersion should set to 1 or 2. when mode = Broadcast"));
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public void startConfig(IConfigCallback callback, DCConfigParams params) throws Exception {
        ALog.d("AlinkDC_AlibabaConfigStrategy", "startConfig(),call,params=" + params);

        // The support check runs before the parameter check, so a missing class is reported even
        // when the parameters are also bad. Only one error reaches the callback.
        if (false == isSupportCheck(callback)) {
            return;
        }

        if (false == isParamsVaild(callback, params)) {
            return;
        }

        // An exception from the delegate reaches the caller as CONFIG_ERROR on the callback, with
        // the exception text appended, rather than being thrown.
        try {
            AlinkDeviceConfigBiz
                    .getInstance()
                    .startConfig(context, (DCAlibabaConfigParams) params, callback);
        } catch (Exception e) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("ali config error," + e));
        }

    }

    @Override
    public void stopConfig() {
        ALog.d("AlinkDC_AlibabaConfigStrategy", "stopConfig(),call");
        // Stop runs before destroy. An exception in either one is only logged, and if stopConfig
        // throws, destroy is skipped.
        try {
            AlinkDeviceConfigBiz
                    .getInstance()
                    .stopConfig();

            AlinkDeviceConfigBiz
                    .getInstance()
                    .destroy();

        } catch (Exception e) {
            ALog.e("AlinkDC_AlibabaConfigStrategy", "stopConfig(),error," + e);
        }
    }
}
