/*
 * Receives UDP text messages for a DeviceAuthBusiness receive task and routes them by their method
 * field. getUuidResult, setBindingAuthTokenResult and notifyBindingResult each go to their own
 * dispatch method. Messages that arrive after the business is destroyed are dropped.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthUDPExecutor;
import com.aliyun.alink.linksdk.tools.ALog;

public class UdpRecvListener implements DeviceAuthUDPExecutor.IDeviceAuthUDPRecvListener{
    final DeviceAuthBusiness.UdpReceiveTask owner;

    public UdpRecvListener(DeviceAuthBusiness.UdpReceiveTask o) {
        owner = o;
    }

    @Override
    public void onReceive(String data) {
        ALog.d("DeviceAuthBusiness","recvTask,onRecv,"+data);

        if (DeviceAuthBusiness.isDestroyed(owner.outer)) return;

        // Newlines are stripped before parsing; a null message or non-JSON text throws and is only
        // logged, while a JSON null or an unknown method is ignored.
        try {
            // 清理数据，处理数据
            JSONObject obj = JSON.parseObject(data.replace("\n", ""));

            if (obj != null) {
                String method = obj.getString("method");

                if ("getUuidResult".equals(method)) {
                    DeviceAuthBusiness.dispatchUuid(owner, obj);
                } else if ("setBindingAuthTokenResult".equals(method)) {
                    DeviceAuthBusiness.dispatchToken(owner, obj);
                } else if ("notifyBindingResult".equals(method)) {
                    DeviceAuthBusiness.dispatchBind(owner, obj);
                }
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness", "onRecv,parse error"+e);
        }
    }
}
