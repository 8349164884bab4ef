/*
 * In a full run the callbacks fire in stage order: onPreCheck, onProvisionPrepare, onProvisioning,
 * onProvisionedResult, zero or more onJoining, then onJoinedResult.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

/**
 * 添加设备各阶段的回调，均在主线程。
 */
public interface IAddDeviceListener {
    // 检查：设备model已设置、手机已连上WIFI
    void onPreCheck(boolean success, DCErrorCode error);

    // 已准备好配网，等待用户输入WIFI密码
    void onProvisionPrepare();

    void onProvisioning();

    /**
     * error is null on success.
     */
    void onProvisionedResult(boolean success, DCErrorCode error);

    void onJoining(DeviceInfo.JoinStep step);

    /**
     * uuid is set only on success, and error only on failure.
     */
    void onJoinedResult(boolean success, String uuid, DCErrorCode error);
}
