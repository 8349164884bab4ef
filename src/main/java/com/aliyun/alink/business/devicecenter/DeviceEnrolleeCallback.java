/*
 * Receives the outcome of one enrollee run: each status change, success with the device uuid, or
 * failure with an error code.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;

public interface DeviceEnrolleeCallback {

	void onSuccess(String uuid);

	void onFail(DCErrorCode error);

	void onStatusChange(DeviceEnrolleeStatus status);
}
