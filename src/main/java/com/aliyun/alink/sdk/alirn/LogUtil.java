/*
 * Sends debug and error messages either to an installed LogDelegate or, when none is set, to
 * Android's Log, filtered by a minimum level. When a delegate is present it receives every
 * message, and the level filter does not apply to it.
 */
package com.aliyun.alink.sdk.alirn;

import android.util.Log;

public class LogUtil {

    private static LogDelegate delegate = null;

    public static final byte LOG_LEVEL_DEBUG = 1;
    public static final byte LOG_LEVEL_INFO = 2;
    public static final byte LOG_LEVEL_WARN = 3;
    public static final byte LOG_LEVEL_ERROR = 4;

    /**
     * This is the minimum level for the fallback path. Messages below it are dropped, so setting
     * it to LOG_LEVEL_ERROR (4) makes debug (1) fail the 1 >= 4 test and stay silent.
     */
    public static byte level = LOG_LEVEL_DEBUG;

    public static void debug(String tag, String log) {
        if (null != delegate) {
            delegate.debug(tag, log);
        } else {
            log(LOG_LEVEL_DEBUG, tag, log);
        }
    }

    public static void error(String tag, String log) {
        if (null != delegate) {
            delegate.error(tag, log);
        } else {
            log(LOG_LEVEL_ERROR, tag, log);
        }
    }

    private static void log(byte level, String tag, String log) {
        // The check passes when the message's level is at or above the global minimum.
        if (LogUtil.level <= level) {
            switch (level) {
                case LOG_LEVEL_ERROR:
                    Log.e(tag, log);
                    break;
                case LOG_LEVEL_WARN:
                    Log.w(tag, log);
                    break;
                case LOG_LEVEL_INFO:
                    Log.i(tag, log);
                    break;
                case LOG_LEVEL_DEBUG:
                    Log.d(tag, log);
                    break;
            }
        }
    }
}
