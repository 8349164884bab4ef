/*
 * A Runnable that, when it runs, fails the given DeviceAuthBusiness with AUTH_TIMEOUT through
 * DeviceAuthBusiness.forwardFail. When it runs is up to whoever schedules it.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

public class AuthTimeoutTask2 implements Runnable {

    final DeviceAuthBusiness business;

    public AuthTimeoutTask2(DeviceAuthBusiness business) {
        this.business = business;
    }
    @Override
    public void run() {
        ALog.d("DeviceAuthBusiness", "auth 整体 20s超时");
        // auth 整体 超时
        DeviceAuthBusiness.forwardFail(business, DCErrorCode.AUTH_TIMEOUT());
    }
}
