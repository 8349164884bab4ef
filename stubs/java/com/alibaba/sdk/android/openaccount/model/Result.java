/* Stand-in for the sign-in SDK's call result: code 100 is success. */
package com.alibaba.sdk.android.openaccount.model;

public class Result<T> {
    public int code;
    public String message;
    public T data;

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 100;
    }
}
