/*
 * Holds the model of the device to add, plus a JoinStep enum that mirrors DeviceEnrolleeStatus for
 * listeners.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;

/**
 * 待添加设备的信息：配网时按 model 过滤设备。
 */
public class DeviceInfo {
    public String model;

    /**
     * 入网步骤，与 DeviceEnrolleeStatus 一一对应（顺序相同）。
     */
    public enum JoinStep {
        EnrolleeProtocol_START,
        EnrolleeProtocol_ONLINING,
        EnrolleeProtocol_ONLINEFAILURE,
        EnrolleeProtocol_TOBEACTIVE,
        EnrolleeProtocol_ACTVING,
        EnrolleeProtocol_ACTIVEFAILURE,
        EnrolleeProtocol_ACTIVED,
        EnrolleeProtocol_FINISHED;

        static JoinStep from(DeviceEnrolleeStatus status) {
            // Maps by ordinal, so JoinStep needs at least as many constants as
            // DeviceEnrolleeStatus, in the same order. An extra status constant would throw
            // ArrayIndexOutOfBoundsException.
            return values()[status.ordinal()];
        }
    }
}
