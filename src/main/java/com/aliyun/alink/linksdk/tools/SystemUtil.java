/*
 * Joins manufacturer, model and serial with underscores into one identifier.
 */
package com.aliyun.alink.linksdk.tools;

import android.os.Build;

public class SystemUtil {
    public static String getDeviceID() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.SERIAL;
    }
}
