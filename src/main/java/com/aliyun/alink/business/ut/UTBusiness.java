package com.aliyun.alink.business.ut;

import com.aliyun.alink.utils.ALog;

/**
 * User-tracking events from the SDK and from JS (BoneUserTrack). There is no tracking service in
 * this build, so an event goes to the log once UTHelper.initSDK has run.
 */
public class UTBusiness {
    private static final String TAG = "UTBusiness";

    public static void sendUTEvent(String eventId, String pageName, String eventName, String args) {
        if (UTHelper.application == null) {
            return;
        }
        ALog.d(TAG, "event " + eventId + " page=" + pageName + " name=" + eventName + " args=" + args);
    }
}
