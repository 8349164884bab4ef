/*
 * Converts density-independent pixels to pixels with the display's metrics; at density 2.0, 10 dip
 * gives 20.0.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {
    public static double dipToPixels(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
