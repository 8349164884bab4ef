package com.aliyun.alink.business.ut;

import android.app.Application;

/**
 * Starts user tracking for the app. There is no tracking service in this build, so there is
 * nothing to start: UTBusiness writes events to the log.
 */
public class UTHelper {

    public static void initSDK(Application app) {
    }
}
