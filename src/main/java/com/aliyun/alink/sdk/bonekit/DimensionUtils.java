/*
 * Converts a dp value to pixels with the device display metrics through TypedValue.applyDimension;
 * for example, 29 dp on a density-2.0 screen gives 58.0.
 */
package com.aliyun.alink.sdk.bonekit;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {
    public static double dpToPx(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
