/*
 * When run, logs the acquire-UUID timeout and fails the given DeviceAuthBusiness through
 * forwardFail with AUTH_ACQUIRE_UUID_TIMEOUT. When it runs is decided by whoever schedules it.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

public class AuthTimeoutTask implements Runnable{

    final DeviceAuthBusiness business;

    public AuthTimeoutTask(DeviceAuthBusiness business){
        this.business = business;
    }

    @Override
    public void run() {

        ALog.d("DeviceAuthBusiness", "AcquireUUID,10s timeout");
        DeviceAuthBusiness.forwardFail(business, DCErrorCode.AUTH_ACQUIRE_UUID_TIMEOUT());

    }
}
