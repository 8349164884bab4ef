/*
 * Tracker that logs its events: the analytics service it stands for is not part of this app.
 */
package com.aliyun.alink.linksdk.tools.tracker;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Map;

public class UTSdkTracker implements ISDKTracker {
    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        ALog.d("UTSdkTracker", eventName + " " + params);
    }

    @Override
    public boolean isSupport() {
        try {
            Class.forName("com.ut.mini.UTAnalytics");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
