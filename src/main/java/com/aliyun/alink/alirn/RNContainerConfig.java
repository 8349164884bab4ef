/*
 * Each getter gives the container one handler; the implementing class decides which objects
 * respond to back presses, native module exceptions and loading status changes.
 */
package com.aliyun.alink.alirn;

import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * RNContainerV2 的配置：返回键处理、native 模块异常处理、加载状态监听
 */
public interface RNContainerConfig {
    DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler();

    NativeModuleCallExceptionHandler getNativeModuleCallExceptionHandler();

    OnLoadingStatusChangedListener getOnLoadingStatusChangedListener();
}
