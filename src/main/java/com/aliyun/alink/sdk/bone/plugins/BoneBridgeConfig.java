/*
 * Single global mutable flag, false until a caller sets it.
 */
package com.aliyun.alink.sdk.bone.plugins;

public class BoneBridgeConfig {
    // bridge扩展标志位
    public static boolean isOpenSDK = false;


}
