/*
 * Writes each begin or end event as one debug line with the properties appended. Nothing matches
 * begins to ends or times them.
 */
package com.aliyun.alink.business.ut;

import com.aliyun.alink.utils.ALog;

import java.util.Properties;

/**
 * 成对的开始/结束埋点：没有埋点服务时只写日志
 */
public class ATrack {
    private static final String TAG = "ATrack";

    public static void commitEventBegin(String event, Properties properties) {
        ALog.d(TAG, "begin " + event + " " + properties);
    }

    public static void commitEventEnd(String event, Properties properties) {
        ALog.d(TAG, "end " + event + " " + properties);
    }
}
