/*
 * Handles the reply to a DeviceAuthBusiness's auth-token request. On success it stores the token
 * and reports the SendToken status. It then schedules a SendTokenTimeoutTask 3100 ms ahead and
 * submits a SendTokenTask carrying the token, keeping both futures on the business. On failure,
 * server code 3086 counts as an existing binding and is reported as success with the business's
 * uuid; any other failure is converted from the response by DCErrorCode.parseMtopRsp.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.TimeUnit;

public class TokenRequestCallback implements MTopBusiness.IListener{
    final DeviceAuthBusiness business;

    public TokenRequestCallback(DeviceAuthBusiness bus) {
        business = bus;
    }

    @Override
    public void onSuccess(IMTopRequest req,MTopResponse resp) {
        try {
            ALog.d("DeviceAuthBusiness","requestAuthToken(),onSuccess,rsp="+ (resp.data!=null?resp.data.toString():" empty data"));
            // A null body or one that is not a JSONObject throws here, before anything is
            // scheduled, and is reported as AUTH_ERROR.
            String token = ((JSONObject) resp.data.data).getString("authToken");
            DeviceAuthBusiness.setAuthToken(business, token);
            DeviceAuthBusiness.forwardStatus(business, DeviceAuthBusiness.STATUS.SendToken);
            // The timeout future is set before the token goes out, so a quick answer can cancel it.
            DeviceAuthBusiness.setWaitResultFuture(business,
                    DeviceAuthBusiness.getThreadPool(business).schedule(new SendTokenTimeoutTask(this),
                            3100L, TimeUnit.MILLISECONDS));
            DeviceAuthBusiness.setSendTokenFuture(
                    business,
                    DeviceAuthBusiness.getThreadPool(business).submit(
                            business.new SendTokenTask(
                                    DeviceAuthBusiness.getAuthToken(business))));
        }
        catch (Exception e) {
            ALog.d("DeviceAuthBusiness","requestAuthToken,onSucc, error,"+e);
            DeviceAuthBusiness.forwardFail(business, DCErrorCode.AUTH_ERROR().setMsg("requestAuthToken succ,but parse error"));
        }
    }

    @Override
    public void onFailed(IMTopRequest req,MTopResponse resp) {
        ALog.d("DeviceAuthBusiness","requestAuthToken(),onFailed,rsp=" + (resp.data!=null?resp.data.toString():" empty data"));

        // resp.data is checked first, so a reply without a body falls through to parseMtopRsp.
        if (resp.data != null && "3086".equals(resp.data.code)) {
            ALog.d("DeviceAuthBusiness","requestAuthToken(),onFailed, 已有绑定关系");
            DeviceAuthBusiness.forwardSuccess(business,DeviceAuthBusiness.getUuid(business));
        }
        else
        {
            DeviceAuthBusiness.forwardFail(business, DCErrorCode.parseMtopRsp(resp));
        }
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
