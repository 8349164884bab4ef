/*
 * Thin logging facade over LogUtil. info and d go to debug output, error and e go to error output,
 * and the single-argument info logs at error level under the tag RNLog.
 */
package com.aliyun.alink.sdk.alirn;

public class RNLog {

    public static void info(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void info(String message) {
        error("RNLog", message);
    }

    public static void error(String tag, String message) {
        LogUtil.error(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void d(String tag, String message) {
        info(tag, message);
    }

}
