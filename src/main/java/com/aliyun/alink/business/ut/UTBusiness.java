/*
 * Joins the four arguments with spaces into one debug line. A null argument appears as the text
 * null.
 */
package com.aliyun.alink.business.ut;

import com.aliyun.alink.utils.ALog;

/**
 * 埋点上报：没有埋点服务时只写日志
 */
public class UTBusiness {
    private static final String TAG = "UTBusiness";

    public static void sendUTEvent(String eventId, String pageName, String eventName, String args) {
        ALog.d(TAG, "sendUTEvent " + eventId + " " + pageName + " " + eventName + " " + args);
    }
}
