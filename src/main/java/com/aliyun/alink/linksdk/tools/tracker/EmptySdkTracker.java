/*
 * Tracker that logs its events: the analytics service it stands for is not part of this app.
 */
package com.aliyun.alink.linksdk.tools.tracker;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Map;

public class EmptySdkTracker implements ISDKTracker {
    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        ALog.d("EmptySdkTracker", eventName + " " + params);
    }

    @Override
    public boolean isSupport() {
        return true;
    }
}
