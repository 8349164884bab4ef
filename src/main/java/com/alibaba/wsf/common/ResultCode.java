/*
 * Names the numeric result codes 0 to 10 and maps a code number back to its constant.
 */
package com.alibaba.wsf.common;

public enum ResultCode {

    /**
     * 成功
     */
    right(0),
    /**
     * 登录成功
     */
    loginSuccess(1),
    /**
     * 登录失败
     */
    loginError(2),
    /**
     * url错误
     */
    urlError(3),
    /**
     * 网络错误
     */
    netError(4),
    /**
     * 类名错误
     */
    classNameError(5),
    /**
     * 服务器错误
     */
    serverError(6),
    /**
     * 消息类型错误
     */
    messageTypeError(7),
    /**
     * session无效
     */
    sessionInvalid(8),
    /**
     * 繁忙
     */
    serverBusy(9),
    /**
     * 组错误
     */
    groupError(10);

    private int code;

    private ResultCode(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans all constants linearly and returns null for a number with no matching constant, so
     * callers must handle null.
     */
    public static ResultCode getResultCode(int code) {
        for (ResultCode resultCode : ResultCode.values()) {
            if (resultCode.code == code) {
                return resultCode;
            }
        }
        return null;
    }

}
