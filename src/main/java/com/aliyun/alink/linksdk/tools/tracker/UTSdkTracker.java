/*
 * Tracker that logs its events: the analytics service it stands for is not part of this app.
 */
package com.aliyun.alink.linksdk.tools.tracker;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.Map;

public class UTSdkTracker implements ISDKTracker {
    @Override
    public void sendEvent(String eventName, Map<String, String> params) {
        ALog.d("UTSdkTracker", eventName + " " + params);
    }

    @Override
    public boolean isSupport() {
        return AlinkHelper.isClassExist("com.ut.mini.UTAnalytics");
    }
}
