/*
 * Holds process-wide mutable settings in static fields that other classes read and write directly.
 */
package com.aliyun.alink.business.alink;

import java.util.Map;

public final class ALinkConfigure {

    /**
     * Server time minus device time, in seconds. It starts at 0 and is rewritten when a
     * getAlinkTime reply carries a time.
     */
    public static Long utcDiffWithServerTime = Long.valueOf(0);
    public static String appVersion = null;
    public static boolean isSecurityGuard = true ;//默认开启安全加签

    public static String alinkKey = null;
    public static String alinkSecurity = null;

    public static String appkey = null;

    /**
     * Read once, when ALinkConstant is initialised, to build the method names; a later change does
     * not alter those names.
     */
    public static String prefix = "open.";

    public static ALinkEnv alinkEnv = ALinkEnv.Online;

    public static String alinkHost;
    public static final String alinkHostType = "app";

    public static String homeJsEnv = null;

    public static Map<String, String> tags = null;
}
