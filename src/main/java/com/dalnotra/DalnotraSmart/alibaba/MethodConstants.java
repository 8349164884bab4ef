/*
 * Collects the remote API method names the app uses, grouped by screen: home, device list, device
 * detail, smart lock and message center. Each is a plain string of the kind NetManager.request
 * takes as its method argument, so a request is chosen by passing one of these constants.
 */
package com.dalnotra.DalnotraSmart.alibaba;

public class MethodConstants {
    // ============================================================ 首页
    public static final String bindDevice = "mtop.openalink.app.core.user.scanqr";
    /**
     * Unlike the other entries, this name does not start with the mtop prefix.
     */
    public static final String statusChange = "open.callback.unify.deviceStatusChange";
    public static final String shareDevice = "mtop.openalink.app.core.user.saveqr";
    public static final String setPushOpen = "mtop.openalink.message.config.set";
    public static final String getScene = "mtop.openalink.uc.privatedata.get";
    public static final String saveScene = "mtop.openalink.uc.privatedata.save";

    // ============================================================ 设备列表
    public static final String getDeviceByUser = "mtop.openalink.app.core.devices.getbyuser";

    // ============================================================ 设备详情
    public static final String updateDeviceInfo = "mtop.openalink.app.core.device.update.info"; // 更新设备信息
    public static final String getDeviceDetail = "mtop.openalink.app.core.device.getdetail"; // 设备详情
    public static final String getDeviceState = "mtop.openalink.app.core.device.get.status"; // 查询设备状态
    public static final String unbindDevice = "mtop.openalink.app.core.user.unbinddevice"; // 解绑设备
    public static final String unbindOther = "mtop.openalink.uc.unbind.by.manager"; // 解绑其他用户

    // ============================================================ 智能门锁
    public static final String getLockList = "mtop.openalink.home.device.infolist";
    /**
     * One method name serves both adding and deleting lock users, so the request params, not the
     * method, decide which one happens.
     */
    public static final String lockAddOrDelete = "mtop.openalink.app.core.device.requestremoteservice"; // 用户添加和删除
    public static final String getOperationLog = "mtop.openalink.dc.dynamicdata.get"; // 获取操作日志
    /**
     * Unlocking uses the generic device status-setting method name rather than a lock-specific
     * one.
     */
    public static final String openLock = "mtop.openalink.app.core.device.set.status"; // 开锁

    // ============================================================ 消息中心
    public static final String getTypeList = "mtop.openalink.app.product.list";
    public static final String getNewsList = "mtop.openalink.message.history.list";
}
