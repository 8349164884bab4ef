/*
 * RNGlobalConfig's V2 factory returns a new two-entry Bundle on each create() call.
 */
package com.aliyun.alink.alirn.launch;

import android.os.Bundle;

/**
 * 生成页面启动参数（initialProperties）
 */
public interface LaunchOptionsFactory {
    Bundle create();
}
