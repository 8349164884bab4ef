/*
 * Error value passed through setup, auth and join callbacks. It carries a code and message plus an
 * optional description, id and extra. The upper-case factories fix the code and a default message,
 * and parseMtopRsp builds one from a server response.
 */
package com.aliyun.alink.business.devicecenter.base;

import com.aliyun.alink.business.mtop.MTopResponse;

/**
 * 配网/认证/入网的错误码。每个工厂方法返回新实例，调用方可以改写 msg/desc/id/extra。
 */
public class DCErrorCode {
    public String code;
    public String msg;
    public String desc;
    public int id;
    public String extra;

    public DCErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Returns this so a factory result can be adjusted inline, as in
     * CONFIG_ERROR().setMsg("timeout").
     */
    public DCErrorCode setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public static DCErrorCode PARAMS_ERROR() {
        return new DCErrorCode("PARAMS_ERROR", "params error");
    }

    public static DCErrorCode CONFIG_CLASS_NOT_FOUND() {
        return new DCErrorCode("CONFIG_CLASS_NOT_FOUND", "config class not found");
    }

    public static DCErrorCode CONFIG_ERROR() {
        return new DCErrorCode("CONFIG_ERROR", "config error");
    }

    public static DCErrorCode SYSTEM_ERROR() {
        return new DCErrorCode("SYSTEM_ERROR", "system error");
    }

    public static DCErrorCode AUTH_ERROR() {
        return new DCErrorCode("AUTH_ERROR", "auth error");
    }

    public static DCErrorCode AUTH_TIMEOUT() {
        return new DCErrorCode("AUTH_TIMEOUT", "auth timeout");
    }

    public static DCErrorCode AUTH_ACQUIRE_UUID_TIMEOUT() {
        return new DCErrorCode("AUTH_ACQUIRE_UUID_TIMEOUT", "acquire uuid timeout");
    }

    public static DCErrorCode AUTH_SEND_AUTHCODE_TIMEOUT() {
        return new DCErrorCode("AUTH_SEND_AUTHCODE_TIMEOUT", "send auth code timeout");
    }

    public static DCErrorCode SERVER_FAIL() {
        return new DCErrorCode("SERVER_FAIL", "server fail");
    }

    public static DCErrorCode ENROLLEE_ONLINEFAILURE() {
        return new DCErrorCode("ENROLLEE_ONLINEFAILURE", "enrollee online failure");
    }

    // 网络错误或无业务数据时为 SERVER_FAIL
    public static DCErrorCode parseMtopRsp(MTopResponse response) {
        DCErrorCode error = SERVER_FAIL();
        // When the response has data, its code, msg and description replace the SERVER_FAIL
        // defaults, even when they are null.
        if (response != null && response.data != null) {
            error.code = response.data.code;
            error.msg = response.data.msg;
            error.desc = response.data.description;
        }
        return error;
    }

    @Override
    public String toString() {
        // Prints id as 0 when it was never set.
        return "DCErrorCode{code=" + code + ", msg=" + msg + ", desc=" + desc + ", id=" + id + ", extra=" + extra + "}";
    }
}
