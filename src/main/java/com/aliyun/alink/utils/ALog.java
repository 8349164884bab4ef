/*
 * The BoneKit side's log: android.util.Log behind a level that AlinkSDK.setLogLevel sets.
 */
package com.aliyun.alink.utils;

import android.util.Log;

public class ALog {
    public static final byte LEVEL_DEBUG = 1;
    public static final byte LEVEL_INFO = 2;
    public static final byte LEVEL_WARNING = 3;
    public static final byte LEVEL_ERROR = 4;

    private static byte level = LEVEL_DEBUG;

    public static void setLevel(byte logLevel) {
        level = logLevel;
    }

    public static String makeLogTag(Class<?> cls) {
        return "AlinkSDK_" + cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        if (level <= LEVEL_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (level <= LEVEL_INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (level <= LEVEL_WARNING) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
