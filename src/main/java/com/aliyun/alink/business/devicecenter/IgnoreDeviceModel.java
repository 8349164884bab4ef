/*
 * A device entry with mac, name, model, type and ip strings, each defaulting to empty. fromJson
 * returns null for null input. Otherwise it binds the JSON through fastjson, and if that throws it
 * returns the empty model instead.
 */
package com.aliyun.alink.business.devicecenter;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;

public class IgnoreDeviceModel {
    public String mac = "";
    public String name = "";
    public String model = "";
    public String type = "";
    public String ip = "";

    public IgnoreDeviceModel(){}

    public static IgnoreDeviceModel fromJson(JSONObject json) {
        IgnoreDeviceModel model = json == null ? null : new IgnoreDeviceModel();

        if(null == json)
            return model;

        try{
            model = JSONObject.parseObject(json.toJSONString(), IgnoreDeviceModel.class);
        } catch (Exception e){
            ALog.d("IgnoreDeviceModel", "parse: error" + e);
        }
        return model;
    }
}
