/*
 * Holds three callbacks (a hardware back-button handler, a native module call exception handler
 * and a loading-status listener) and returns them through the RNContainerConfig getters. The
 * values are filled in through setters, and a getter returns null until its setter has been
 * called.
 */
package com.aliyun.alink.alirn.utils;

import com.aliyun.alink.alirn.RNContainerConfig;
import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class SimpleRNConfig implements RNContainerConfig {
    /**
     * Package-private fields with no default values, so each getter returns null until its setter
     * has run.
     */
    DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler;
    NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler;
    OnLoadingStatusChangedListener onLoadingStatusChangedListener;

    /**
     * Returns this so the setters can be chained.
     */
    public SimpleRNConfig setDefaultHardwareBackBtnHandler(DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler) {
        this.defaultHardwareBackBtnHandler = defaultHardwareBackBtnHandler;
        return this;
    }

    public SimpleRNConfig setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler) {
        this.nativeModuleCallExceptionHandler = nativeModuleCallExceptionHandler;
        return this;
    }

    @Override
    public DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler() {
        return defaultHardwareBackBtnHandler;
    }

    @Override
    public NativeModuleCallExceptionHandler getNativeModuleCallExceptionHandler() {
        return nativeModuleCallExceptionHandler;
    }

    /**
     * Unlike the other two setters this returns void, so it cannot be chained and must be called
     * as a separate statement.
     */
    public void setOnLoadingStatusChangedListener(OnLoadingStatusChangedListener onLoadingStatusChangedListener) {
        this.onLoadingStatusChangedListener = onLoadingStatusChangedListener;
    }

    @Override
    public OnLoadingStatusChangedListener getOnLoadingStatusChangedListener() {
        return onLoadingStatusChangedListener;
    }
}
