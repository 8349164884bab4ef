/*
 * Receives either a ready ReactInstanceWrapper or a failure's code, message and exception.
 */
package com.aliyun.alink.sdk.alirn;

public interface ReactInstanceWrapperListener {

    void onReady(ReactInstanceWrapper wrapper);

    void onFailed(int errorCode, String message, Exception exception);
}
