/*
 * Business part of a gateway reply. MTopResponse reads its code to decide success or network
 * error.
 */
package com.aliyun.alink.business.mtop;

public class MTopResponseData {
    public String code;
    public String msg;
    public String description;
    public Object data;

    @Override
    public String toString() {
        return "MTopResponseData{code=" + code + ", description=" + description + "}";
    }
}
