/*
 * Declares a sink that receives tracking records as string key-value maps.
 */
package com.aliyun.alink.alirn.usertracker;

import java.util.Map;

public interface IUserTracker {
    void send(Map<String, String> map);

}
