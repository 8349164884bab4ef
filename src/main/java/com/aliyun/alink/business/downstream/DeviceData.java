/*
 * Holds one device's descriptive fields and compares devices, or lists of devices, by serializing
 * them with fastjson and comparing the resulting JSON text. Null and identical-reference cases are
 * settled before any serialization. Any serialization failure is logged and counted as not equal.
 */
package com.aliyun.alink.business.downstream;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.List;

public class DeviceData implements Cloneable {

    private static final String TAG = "DeviceData";
    public String uuid = null;
    public String name = null;
    public String nickname = null;
    public String displayName = null;
    public String model = null;
    public String type = null;
    public String category = null;
    public String sn = null;
    public String mac = null;
    public String version = null;
    public String image = null;
    public String logo = null;
    public String parentId = null;
    /**
     * The transient modifier keeps onlineState and data out of Java serialization. The two nested
     * types they use declare no members.
     */
    public transient OnlineState2 onlineState = null;
    public transient Payload data = null;
    
    /**
     * Read and written in JSON under the key "serverUUID", not the field name.
     */
    @JSONField(name = "serverUUID")
    public String serviceUUID;
    
    public String characteristicUUID;
    public String netType;
    

    public static class Payload {
    }

    public static class OnlineState2 {
    }

    public DeviceData() {

    }

    /**
     * For example, two non-null devices with the same uuid but different names serialize to
     * different text and give false. Two nulls, or the same object passed twice, give true without
     * serializing.
     */
    public static boolean compare(DeviceData srcDeviceData, DeviceData destDeviceData) {
        boolean ret = false;

        do {
            if ((null == srcDeviceData && null == destDeviceData) || (srcDeviceData == destDeviceData)) {
                ret = true;
                break;
            }
            // Exactly one side is null here, so the result stays false.
            if ((null == srcDeviceData && null != destDeviceData) || (null != srcDeviceData && null == destDeviceData)) {
                break;
            }

            try {
                String srcJsonString = JSONObject.toJSONString(srcDeviceData);
                String destJsonString = JSONObject.toJSONString(destDeviceData);
                // The first branch catches a null on either side, so the remaining branches see
                // two non-null strings and the last branch cannot be reached.
                if (null == srcJsonString || null == destJsonString) {
                    ret = false;
                } else if (null != srcJsonString) {
                    ret = srcJsonString.equals(destJsonString);
                } else if (null != destJsonString) {
                    ret = destJsonString.equals(srcJsonString);
                }
            } catch (Exception e) {
                ALog.e(TAG, "compare()", e);
            }
        } while (false);

        return ret;
    }

    /**
     * Lists are equal only if their full JSON texts match, so the same devices in a different
     * order compare as unequal.
     */
    public static boolean compare(List<DeviceData> srcDeviceData, List<DeviceData> destDeviceData) {
        boolean ret = false;

        do {
            if ((null == srcDeviceData && null == destDeviceData) || (srcDeviceData == destDeviceData)) {
                ret = true;
                break;
            }
            if ((null == srcDeviceData && null != destDeviceData) || (null != srcDeviceData && null == destDeviceData)) {
                break;
            }
            // A size mismatch ends the check before either list is serialized.
            if (srcDeviceData.size() != destDeviceData.size()) {
                break;
            }

            try {
                String srcJsonString = JSONObject.toJSONString(srcDeviceData);
                String destJsonString = JSONObject.toJSONString(destDeviceData);
                if (null == srcJsonString && null == destJsonString) {
                    ret = true;
                } else if (null == srcJsonString || null == destJsonString) {
                    ret = false;
                } else if (null != srcJsonString) {
                    ret = srcJsonString.equals(destJsonString);
                } else if (null != destJsonString) {
                    ret = destJsonString.equals(srcJsonString);
                }
            } catch (Exception e) {
                ALog.e(TAG, "compare(List<>)", e);
            }
        } while (false);

        return ret;
    }

    /**
     * Joins uuid, model, version, mac and sn with no separator, and null fields append the text
     * "null". For example, uuid "u1", model "m" and the rest null give "u1mnullnullnull". A null
     * device gives null.
     */
    private static String getDataId(DeviceData data) {
        String ret = null;

        if (null != data) {
            StringBuilder builder = new StringBuilder();
            builder.append(data.uuid).append(data.model).append(data.version).append(data.mac).append(data.sn);
            ret = builder.toString();
        }

        return ret;
    }
}
