/*
 * Callbacks for a DeviceAuthBusiness run: each status change, success with a result string, or
 * failure.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IDeviceAuthListener {
    public void onSuccess(String userKey);

    public void onFail(DCErrorCode errorCode);

    public void onStatusChange(DeviceAuthBusiness.STATUS status);
}
