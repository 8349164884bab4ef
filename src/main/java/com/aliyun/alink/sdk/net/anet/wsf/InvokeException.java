package com.aliyun.alink.sdk.net.anet.wsf;

@SuppressWarnings("serial")
public class InvokeException extends Throwable {
    public String message = null;

    public InvokeException(String msg) {
        message = msg;
    }
}
