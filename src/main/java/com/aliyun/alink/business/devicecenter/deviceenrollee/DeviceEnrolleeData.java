/*
 * Holds one device that is waiting to be enrolled: its identity strings, product display info and
 * current enrollment status. It is built from mac, sn and model, or from a JSON object. parse
 * copies the identity and product fields, derives id with createDeviceID, and then lets
 * parseDetailData read the status fields from the same object. Instances cross process boundaries
 * as a Parcelable: writeToParcel flattens every field into strings, a long and an int, and the
 * separate creator rebuilds the object.
 */
package com.aliyun.alink.business.devicecenter.deviceenrollee;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.DeviceEnrolleeDataCreator;
import com.aliyun.alink.linksdk.tools.ALog;

public class DeviceEnrolleeData implements Parcelable {

    private static final String TAG = "DeviceEnrolleeData";
    /**
     * Unparceling is delegated to a separate creator class, which has to read values in exactly
     * the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<DeviceEnrolleeData> CREATOR = new DeviceEnrolleeDataCreator();
    // 唯一标识
    public String id = "";
    // 设备mac
    public String mac = "";
    // 设备sn
    public String sn = "";
    // 设备model
    public String model = "";
    // 设备状态
    public DeviceEnrolleeStatus status = null;
    // 该状态发生时间
    public long statusStartTime;
    // 附加信息
    public JSONObject statusExtra = null;
    // 标记是手机端添加的待绑定设备
    public boolean isEnrolleeAddFromApp = false;

    // 产品名称
    public String productName = "";
    // 产品icon地址
    public String productIcon = "";
    // 设备分类
    public String category = "";

    public DeviceEnrolleeData() {

    }

    public DeviceEnrolleeData(String mac, String sn, String model) {
        this.mac = mac;
        this.sn = sn;
        this.model = model;
        createDeviceID();
    }

    /**
     * Concatenates model, mac and sn into id, so for example mac "AA", sn "S1" and model "M" give
     * "MAAS1". Empty or null parts are skipped. model is prepended only when mac or sn gave a
     * non-empty id. When mac is empty, sn is appended to whatever id already held.
     */
    private void createDeviceID() {
        if (!TextUtils.isEmpty(mac)) {
            id = mac;
        }
        if (!TextUtils.isEmpty(sn)) {
            id += sn;
        }
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(id)) {
            id = model + id;
        }
    }

    /**
     * Fields are assigned in order, so an exception keeps the earlier ones. A missing "status"
     * throws on toUpperCase after statusStartTime is already set. An unknown name makes valueOf
     * throw, and status keeps its prior value. fastjson's getLongValue yields 0 when the key is
     * absent.
     */
    public void parseDetailData(JSONObject detailData) {
        if (detailData != null) {
            try {

                statusStartTime = detailData.getLongValue("statusStartTime");
                String statusString = detailData.getString("status");
                // Upper-casing lets lower-case names such as "onlining" match the ONLINING
                // constant.
                status = DeviceEnrolleeStatus.valueOf(statusString.toUpperCase());
                statusExtra = detailData.getJSONObject("statusExtra");
            } catch (Exception e) {
                ALog.d(TAG, "parseDetailData(), error" + e);
            }
        }
    }

    /**
     * Returns null only for null input. Otherwise it returns an object even if parsing failed
     * partway, keeping whatever fields were set before the exception. Absent keys leave the string
     * fields null.
     */
    public static DeviceEnrolleeData parse(JSONObject deviceJsonObj) {
        DeviceEnrolleeData data = null;
        if (deviceJsonObj == null) {
            data = null;
        } else {
            data = new DeviceEnrolleeData();
            try {
                data.mac = deviceJsonObj.getString("mac");
                data.sn = deviceJsonObj.getString("sn");
                data.model = deviceJsonObj.getString("model");
                data.productName = deviceJsonObj.getString("productName");
                data.productIcon = deviceJsonObj.getString("productIcon");
                data.category = deviceJsonObj.getString("category");

                // id must be derived after mac, sn and model are copied, because createDeviceID
                // reads them.
                data.createDeviceID();
                data.parseDetailData(deviceJsonObj);

            } catch (Exception e) {
                ALog.d(TAG, "parse(), error" + e);
            }
        }
        return data;
    }

    @Override
    public String toString() {
        String result = "";
        // Null status or statusExtra prints as an empty string instead of "null".
        String statusText = status == null ? "" : status.toString();
        String statusExtraText = statusExtra == null ? "" : statusExtra.toString();

        result = "DeviceEnrolleeData: id=" + id + " status=" + statusText
                + " statusExtra = " + statusExtraText;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null status and statusExtra are written as empty strings, and the boolean is written as 1 or
     * 0, because Parcel has no nullable enum or boolean writer here. Adding a field means changing
     * the matching read order in the creator.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(mac);
        dest.writeString(sn);
        dest.writeString(model);
        dest.writeLong(statusStartTime);
        dest.writeString(productName);
        dest.writeString(productIcon);
        dest.writeString(category);
        dest.writeString(status != null ? status.name() : "");
        dest.writeString(statusExtra != null ? statusExtra.toJSONString() : "");
        dest.writeInt(isEnrolleeAddFromApp ? 1 : 0);
    }

}
