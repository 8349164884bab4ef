/*
 * Turns pushed device status JSON into StatusChange events on the default EventBus.
 */
package com.dalnotra.DalnotraSmart.alibaba;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnotra.DalnotraSmart.bean.StatusChange;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备状态推送：把 open.callback.unify.deviceStatusChange 的 params {uuid, data} 作为 StatusChange
 * 发到 EventBus，首页和各设备页据此刷新。
 */
public class StatusPushListener implements IOnPushListener {

    @Override
    public void onCommand(String json) {
        // A message without a params object posts nothing, and StatusChange fields with no
        // matching key stay null.
        JSONObject params = JSON.parseObject(json).getJSONObject("params");
        if (params != null) {
            EventBus.getDefault().post(params.toJavaObject(StatusChange.class));
        }
    }

    @Override
    public boolean filter(String method) {
        // Accepts only the method name held in MethodConstants.statusChange.
        return MethodConstants.statusChange.equals(method);
    }
}
