/*
 * Static front for event tracking: every method builds an argument map and sends it through one
 * shared UTSdkTracker.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.linksdk.tools.tracker.ISDKTracker;
import com.aliyun.alink.linksdk.tools.tracker.UTSdkTracker;

import java.util.HashMap;
import java.util.Map;

public class SdkTrackerHelper {

    /**
     * Package-visible and non-final, so code in this package can replace the tracker for all
     * callers.
     */
    static ISDKTracker tracker = new UTSdkTracker();

    static public void trackEvent(String name, Map<String, String> args) {
        tracker.sendEvent(name, args);
    }

    static public void trackSuccess(String name) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("result", String.valueOf(true));
        tracker.sendEvent(name, args);
    }

    /**
     * For example, trackFailure("x", -1, "account not login") sends event x with result "false",
     * code "-1" and that reason.
     */
    static public void trackFailure(String name, int errorCode, String reason) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("result", String.valueOf(false));
        args.put("code", String.valueOf(errorCode));
        args.put("reason", reason);
        tracker.sendEvent(name, args);
    }
}
