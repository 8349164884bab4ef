/*
 * Routes router query results to RouterBizLogic: what 1 goes to notifyName and what 2 to
 * notifyUuid, and other codes are ignored. arg1 is passed through; the callbacks set it to 1 for
 * success and 0 for failure. obj is passed only when it is a Map, otherwise null. The no-argument
 * Handler constructor ties it to the Looper of the thread that builds it.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Handler;
import android.os.Message;

import com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice.RouterBizLogic;

import java.util.Map;

public class RouterMessageHandler extends Handler {

    final RouterBizLogic logic;

    public RouterMessageHandler(RouterBizLogic logic){
        this.logic = logic;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            RouterBizLogic.notifyName(logic,
                    message.arg1,
                    (Map) (message.obj instanceof Map ? message.obj : null));
        } else if (message.what == 2) {
            RouterBizLogic.notifyUuid(logic,
                    message.arg1,
                    (Map) (message.obj instanceof Map ? message.obj : null));
        }
    }
}
