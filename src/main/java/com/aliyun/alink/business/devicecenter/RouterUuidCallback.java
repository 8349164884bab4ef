/*
 * Turns the router UUID query result into a message with what 2, arg1 1 on success or 0 on
 * failure, and the map as obj. The message is sent to the handler RouterBizLogic.getHandler
 * returns, so the UUID result is handled on that handler's thread.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice.RouterBizLogic;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Map;

public class RouterUuidCallback implements RouterResultCallback {

    final RouterBizLogic logic;

    public RouterUuidCallback(RouterBizLogic logic) {
        this.logic = logic;
    }

    @Override
    public void onFailure(Map map) {
        ALog.e("RouterBizLogic", map != null ? "获取路由器UUID失败！" + JSON.toJSONString(map) : "获取路由器UUID失败！");
        Message message = new Message();
        message.what = 2;
        message.arg1 = 0;
        message.obj = map;
        RouterBizLogic.getHandler(logic).sendMessage(message);
    }

    @Override
    public void onSuccess(Map map) {
        Message message = new Message();
        message.what = 2;
        message.arg1 = 1;
        message.obj = map;
        RouterBizLogic.getHandler(logic).sendMessage(message);
    }
}
