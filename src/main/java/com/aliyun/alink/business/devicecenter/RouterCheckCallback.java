/*
 * Turns a router info reply into a LocalDevice held by LocalDeviceBusiness. success reads macAddr,
 * devName and model from the reply's data object. Only a non-empty mac creates a device, which is
 * flagged as a router and added under its mac. A mac seen for the first time is also announced
 * through dispatchNotify with code 1. error only logs.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDevice;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;
import com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice.RouterBizLogic;
import com.aliyun.alink.linksdk.tools.ALog;

public class RouterCheckCallback implements RouterBizLogic.RouterBizCallback{

    final LocalDeviceBusiness business;
    public RouterCheckCallback(LocalDeviceBusiness business){
        this.business = business;
    }

    public void success(String result){

        try {
            ALog.d("AlinkDCLocalDeviceBusiness", "checkCurrentRouter(),result=" + result);
            // A reply with no data object, or text that does not parse, throws. The catch below
            // then only logs, and no device is added.
            JSONObject obj = JSON.parseObject(result);
            String routerMac = obj.getJSONObject("data").getString("macAddr");
            String routerName = obj.getJSONObject("data").getString("devName");
            String model = obj.getJSONObject("data").getString("model");
            if(!TextUtils.isEmpty(routerMac)){
                LocalDevice device = new LocalDevice();
                device.mac = routerMac;
                device.name = routerName;
                device.model = model;
                device.isRouter = true;

                // The lock on business keeps the containsKey check and the put together. A mac
                // already present is neither replaced nor announced again.
                synchronized (business) {
                    if(!LocalDeviceBusiness.getLocalDevices(business).containsKey(device.mac)){
                        LocalDeviceBusiness.getLocalDevices(business).put(device.mac, device);
                        LocalDeviceBusiness.dispatchNotify(business, 1, device);
                    }
                }
            }

        } catch (Exception e){
            ALog.d("AlinkDCLocalDeviceBusiness", "checkCurrentRouter(),requestRouterNameInfo succ(),parse error");
        }
    }

    public void error(String error){
        ALog.d("AlinkDCLocalDeviceBusiness", "checkCurrentRouter(),requestRouterNameInfo error()" + error);
    }

}
