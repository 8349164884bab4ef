/*
 * Steps of an enrollee's lifecycle, from START through the online, activation and finished phases.
 * DeviceEnrolleeData matches constants by their upper-cased name in JSON and parcels them by
 * name(), so renaming a constant changes both formats.
 */
package com.aliyun.alink.business.devicecenter.deviceenrollee;

public enum DeviceEnrolleeStatus {
    START,
    // 设备格式满足要求，且未被添加，既可以由APP触发上线一状态上报，也可以系统补偿上报
    ONLINING,
    // APP端上报设备上线失败（所有类型上报失败），适用云端只补偿上报一次。即分配给APP端的单个扫描设备被其他APP端耗尽
    ONLINEFAILURE,
    // 上报ONLINING类型，云端通过mqtt通知端侧enrolleeActive并返回去10s内（推荐值）有数据. 已被其他APP上线的设备未返回数据，APP端可根据设备超时时间进行设备移除
    TOBEACTIVE,
    // 此状态由端侧返回状态为1触发，APP上报ACTIVING，云上已经具备激活唯一性。已收到端侧激活响应，此时设备已经准备配网，属于成功分支
    ACTIVING,
    // 此状态由端侧返回状态为2触发，端侧激活失败，APP端上报，设备移除。
    ACTIVEFAILURE,
    // 上报ACTIVING类型，配网完成后，配网状态监测成功后上报
    ACTIVED,
    // APP端上报，设备绑定成功后上报此状态，云端移除残留ACTIVING状态，重置强一致设置分配机制
    FINISHED
}
