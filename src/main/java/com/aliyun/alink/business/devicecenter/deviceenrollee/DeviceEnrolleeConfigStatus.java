/*
 * Holds the timeout and retry count configured for one enrollee status, as read from one JSON
 * entry.
 */
package com.aliyun.alink.business.devicecenter.deviceenrollee;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;

/*
a device guide config for status
 */
public class DeviceEnrolleeConfigStatus {
    public DeviceEnrolleeStatus status;
    public int timeout;
    public int retryTimes;
    private final static String TAG = "DeviceEnrolleeConfigStatus";

    /**
     * The status text is upper-cased to match the enum, so "tobeactive" becomes TOBEACTIVE. A
     * missing or unknown status throws inside the try and yields null. A missing timeout or
     * retryTimes reads as 0 through getIntValue.
     */
    static DeviceEnrolleeConfigStatus parse(JSONObject jsonObject){
        if( jsonObject == null ){
            return null;
        }
        DeviceEnrolleeConfigStatus status = new DeviceEnrolleeConfigStatus();
        try {
            String tmpStatus = jsonObject.getString("status");
            status.status = DeviceEnrolleeStatus.valueOf(tmpStatus.toUpperCase());
            status.timeout = jsonObject.getIntValue("timeout");
            status.retryTimes = jsonObject.getIntValue("retryTimes");
        }catch(Exception e){
            ALog.d(TAG,"parse: e" + e);
            return null;
        }
        return status;
    }
}
