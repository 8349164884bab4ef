/*
 * isSupport tells whether an implementation applies. sendEvent takes an event name and string
 * parameters.
 */
package com.aliyun.alink.linksdk.tools.tracker;

import java.util.Map;

public interface ISDKTracker {
    void sendEvent(String eventName, Map<String, String> params);

    boolean isSupport();
}
