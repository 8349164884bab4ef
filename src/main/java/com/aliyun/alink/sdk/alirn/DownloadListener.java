/*
 * Reports a download's outcome: a ReactInstanceWrapper on success, or an error code, message and
 * exception.
 */
package com.aliyun.alink.sdk.alirn;

public interface DownloadListener {

    void onComplete(ReactInstanceWrapper wrapper);

    void onError(int errorCode, String message, Exception exception);
}
