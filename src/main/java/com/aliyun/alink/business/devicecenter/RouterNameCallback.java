/*
 * Turns the router name query result into a message with what 1, arg1 1 on success or 0 on
 * failure, and the map as obj. The message is sent to the handler RouterBizLogic.getHandler
 * returns, so the name result is handled on that handler's thread rather than the caller's.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice.RouterBizLogic;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Map;

public class RouterNameCallback implements RouterResultCallback {

    final RouterBizLogic logic;

    public RouterNameCallback(RouterBizLogic logic) {
        this.logic= logic;
    }

    @Override
    public void onFailure(Map map) {
        // The map is logged as JSON only when present. A null map is still sent on in the message.
        ALog.e("RouterBizLogic", map != null
                ? "获取路由器名称失败！可能是其他路由器。" + JSON.toJSONString(map)
                : "获取路由器名称失败！可能是其他路由器。");
        Message message = new Message();
        message.what = 1;
        message.arg1 = 0;
        message.obj = map;
        RouterBizLogic.getHandler(logic).sendMessage(message);
    }

    @Override
    public void onSuccess(Map map) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = 1;
        message.obj = map;
        RouterBizLogic.getHandler(logic).sendMessage(message);
    }
}
