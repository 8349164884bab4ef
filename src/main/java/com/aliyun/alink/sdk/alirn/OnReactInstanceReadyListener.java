package com.aliyun.alink.sdk.alirn;

/**
 * 预加载池的等待者：收到一个可用的 ReactInstanceWrapper 或创建失败
 */
public interface OnReactInstanceReadyListener extends ReactInstanceWrapperListener {
}
