/*
 * Holds a response's id and its Result (msg, description, code, data) and converts it to and from
 * JSON with fastjson. getJSONString falls back to "{}" when serialization throws. getJSONObject
 * re-parses that string and returns null on failure. parse also returns null instead of throwing
 * when the text cannot be read.
 */
package com.aliyun.alink.business.alink;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.Serializable;

public class ALinkResponse implements Serializable {

    private static final String TAG = "ALinkResponse";

    /**
     * request id
     */
    private String id = null;

    /**
     * response result
     */
    private Result result = null;

    public static String getJSONString(ALinkResponse r) {
        String ret = null;

        try {
            ret = JSON.toJSONString(r);
        } catch (Exception e) {
            ret = "{}";
            ALog.e(TAG, "getJSONString()", e);
        }

        return ret;
    }

    /**
     * Round-trips through getJSONString, so a serialization failure yields an empty JSONObject
     * rather than null.
     */
    public static JSONObject getJSONObject(ALinkResponse r) {
        JSONObject ret = null;

        try {
            String str = getJSONString(r);
            ret = JSON.parseObject(str);
        } catch (Exception e) {
            ret = null;
            ALog.e(TAG, "getJSONObject()", e);
        }

        return ret;
    }

    public String getId() {
        return id;
    }

    public Result getResult() {
        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResult(Result result) {
        this.result = result;
    }


    /**
     * Plain field holder; data stays an untyped Object, whatever fastjson produces for that JSON
     * value.
     */
    public static class Result implements Serializable {
        public String msg = null;
        public String description = null;
        public String code = null;
        public Object data = null;
    }

    public static ALinkResponse parse(String response) {
        ALinkResponse res = null;

        try {
            res = JSONObject.parseObject(response, ALinkResponse.class);
        } catch (Exception e) {
            ALog.e(TAG, "parse()", e);
        }

        return res;
    }


}
