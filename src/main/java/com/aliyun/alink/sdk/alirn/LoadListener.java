/*
 * Callback pair that reports a ready wrapper or a failure.
 */
package com.aliyun.alink.sdk.alirn;

public interface LoadListener {
    public abstract void onReady(ReactInstanceWrapper2 reactInstanceWrapper);

    public abstract void onFailed(int errCode, String errMsg, Exception errEx);
}
