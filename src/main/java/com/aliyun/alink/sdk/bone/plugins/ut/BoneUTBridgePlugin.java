/*
 * Forwards a tracking event from JS to UTBusiness.sendUTEvent, passing the arguments as JSON text
 * or as "" when they are null, and always answers success with result set to the string "success".
 */
package com.aliyun.alink.sdk.bone.plugins.ut;

import com.aliyun.alink.business.ut.UTBusiness;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import org.json.JSONObject;

public class BoneUTBridgePlugin extends BaseBonePlugin {
    public static final String API_NAME = "BoneUserTrack";

    @MethodExported
    public void commitEvent(String eventID, String pageName, String eventName,
                            JSONObject jsonArguments, BoneCallback boneCallback) {
        UTBusiness.sendUTEvent(eventID, pageName, eventName,
                jsonArguments == null ? "" : jsonArguments.toString());
        JSONObject retByJson = new JSONObject();
        try {
            retByJson.put("result", "success");
        } catch (Exception e) {
        }
        boneCallback.success(retByJson);
    }
}
