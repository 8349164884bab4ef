/*
 * Handles the server's answer to the binding check for a DeviceAuthBusiness. A success reply
 * counts as bound only when it carries a non-empty udid and an authToken equal to the token stored
 * on the business. In that case the udid becomes the bind result and success is forwarded. Every
 * other outcome, including a failed request, is only logged, so nothing is forwarded for it.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

public class BindingCheckCallback implements MTopBusiness.IListener{
    final DeviceAuthBusiness business;

    public BindingCheckCallback(DeviceAuthBusiness bus) {
        business = bus;
    }

    @Override
    public void onSuccess(IMTopRequest req,MTopResponse resp) {
        ALog.d("DeviceAuthBusiness","isBindingAuthorized(),onSuccess,,rsp=" + (resp.data!=null?resp.data.toString():" empty data"));
        try {
            // resp.data.data must be a fastjson JSONObject; a null body or any other type throws
            // and lands in the catch below.
            String token = ((JSONObject) resp.data.data).getString("authToken");
            String uuid = ((JSONObject) resp.data.data).getString("udid");
            if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(token) && token.equals(DeviceAuthBusiness.getAuthToken(business))) {
                ALog.d("DeviceAuthBusiness", "onCommand, auth succ");
                DeviceAuthBusiness.setBindResult(business, uuid);
                DeviceAuthBusiness.forwardSuccess(business,DeviceAuthBusiness.getBindResult(business));
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness","isBindingAuthorized(),succ, but parse error,"+e);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(IMTopRequest req,MTopResponse resp) {
        ALog.d("DeviceAuthBusiness","isBindingAuthorized(),onFailed,rsp=" + (resp.data!=null?resp.data.toString():" empty data"));
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
