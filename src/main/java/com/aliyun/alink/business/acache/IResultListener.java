/*
 * Receives an async lookup's string result, null on a miss.
 */
package com.aliyun.alink.business.acache;

public interface IResultListener {
    public void onResult(String result);
}
