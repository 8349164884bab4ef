/*
 * Serializable bean holding one device's reported status. BaseActivity's receiver fills it with
 * fastjson from the status response and then reads only getLockState. Most fields are OnlineState;
 * OpenDoor, UserAdd and UserDelete are StateDetail, and uuid is a plain String. Each field stays
 * null until its setter or the parser assigns it.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class DeviceState implements Serializable {
    /**
     * The field names start with a capital letter, so each setter can assign without "this."; its
     * lowercase parameter name never shadows the field.
     */
    private OnlineState GatewayActivate;
    private OnlineState ContactAlarm;
    private OnlineState MotionAlarm;
    private OnlineState SmokeAlarm;
    private OnlineState TamperAlarm;
    private OnlineState WaterAlarm;
    private OnlineState GasAlarm;
    private OnlineState BatteryPercentage;
    private OnlineState LockAlarm;
    /**
     * Read by BaseActivity's receiver, which compares its getValue result with the string "2" to
     * decide whether to open DialogActivity.
     */
    private OnlineState LockState;
    /**
     * The only lowercase OnlineState field. Its parameter has the same name, so setOnlineState
     * must assign through "this.".
     */
    private OnlineState onlineState;

    private StateDetail OpenDoor;

    private OnlineState Rssi;
    private StateDetail UserAdd;
    private StateDetail UserDelete;
    private String uuid;

    public OnlineState getGatewayActivate() {
        return GatewayActivate;
    }

    public void setGatewayActivate(OnlineState gatewayActivate) {
        GatewayActivate = gatewayActivate;
    }

    public OnlineState getContactAlarm() {
        return ContactAlarm;
    }

    public void setContactAlarm(OnlineState contactAlarm) {
        ContactAlarm = contactAlarm;
    }

    public OnlineState getMotionAlarm() {
        return MotionAlarm;
    }

    public void setMotionAlarm(OnlineState motionAlarm) {
        MotionAlarm = motionAlarm;
    }

    public OnlineState getSmokeAlarm() {
        return SmokeAlarm;
    }

    public void setSmokeAlarm(OnlineState smokeAlarm) {
        SmokeAlarm = smokeAlarm;
    }

    public OnlineState getTamperAlarm() {
        return TamperAlarm;
    }

    public void setTamperAlarm(OnlineState tamperAlarm) {
        TamperAlarm = tamperAlarm;
    }

    public OnlineState getWaterAlarm() {
        return WaterAlarm;
    }

    public void setWaterAlarm(OnlineState waterAlarm) {
        WaterAlarm = waterAlarm;
    }

    public OnlineState getGasAlarm() {
        return GasAlarm;
    }

    public void setGasAlarm(OnlineState gasAlarm) {
        GasAlarm = gasAlarm;
    }

    public OnlineState getBatteryPercentage() {
        return BatteryPercentage;
    }

    public void setBatteryPercentage(OnlineState batteryPercentage) {
        BatteryPercentage = batteryPercentage;
    }

    public OnlineState getLockAlarm() {
        return LockAlarm;
    }

    public void setLockAlarm(OnlineState lockAlarm) {
        LockAlarm = lockAlarm;
    }

    /**
     * The only accessor that the shown BaseActivity code calls.
     */
    public OnlineState getLockState() {
        return LockState;
    }

    public void setLockState(OnlineState lockState) {
        LockState = lockState;
    }

    public OnlineState getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(OnlineState onlineState) {
        this.onlineState = onlineState;
    }

    public StateDetail getOpenDoor() {
        return OpenDoor;
    }

    public void setOpenDoor(StateDetail openDoor) {
        OpenDoor = openDoor;
    }

    public OnlineState getRssi() {
        return Rssi;
    }

    public void setRssi(OnlineState rssi) {
        Rssi = rssi;
    }

    public StateDetail getUserAdd() {
        return UserAdd;
    }

    public void setUserAdd(StateDetail userAdd) {
        UserAdd = userAdd;
    }

    public StateDetail getUserDelete() {
        return UserDelete;
    }

    public void setUserDelete(StateDetail userDelete) {
        UserDelete = userDelete;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Prints nine fields: BatteryPercentage, Rssi, UserAdd, OpenDoor, LockState, UserDelete,
     * LockAlarm, onlineState and uuid. GatewayActivate and the contact, motion, smoke, tamper,
     * water and gas alarms are left out of the text.
     */
    @Override
    public String toString() {
        return "DeviceState{" +
                "BatteryPercentage=" + BatteryPercentage +
                ", Rssi=" + Rssi +
                ", UserAdd=" + UserAdd +
                ", OpenDoor=" + OpenDoor +
                ", LockState=" + LockState +
                ", UserDelete=" + UserDelete +
                ", LockAlarm=" + LockAlarm +
                ", onlineState=" + onlineState +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
