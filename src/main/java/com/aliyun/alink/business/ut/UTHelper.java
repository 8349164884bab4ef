package com.aliyun.alink.business.ut;

import android.app.Application;

/**
 * Starts user tracking for the app. There is no tracking service in this build: events are kept
 * in the log (see UTBusiness).
 */
public class UTHelper {

    static Application application;

    public static void initSDK(Application app) {
        application = app;
    }
}
