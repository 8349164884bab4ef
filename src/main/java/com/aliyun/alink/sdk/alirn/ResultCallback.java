/*
 * Receives one outcome: a string result, or an error code, message and exception.
 */
package com.aliyun.alink.sdk.alirn;

public interface ResultCallback {
    void onSuccess(String result);
    void onFailure(String errorCode, String errorMessage, Exception error);
}
