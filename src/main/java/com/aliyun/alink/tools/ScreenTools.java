/*
 * Converts a dp value to pixels for the given context by delegating to DimensionUtils.dpToPx.
 */
package com.aliyun.alink.tools;

import android.content.Context;

import com.aliyun.alink.sdk.bonekit.DimensionUtils;

/**
 * 屏幕尺寸换算
 */
public class ScreenTools {

    public static double convertDp2Px(Context context, float dp) {
        return DimensionUtils.dpToPx(context, dp);
    }
}
