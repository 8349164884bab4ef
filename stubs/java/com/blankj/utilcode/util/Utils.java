// Stand-in for blankj utilcode 1.x Utils (the support-library era release is served by no registry
// this project reaches): holds the Application the other utils work with.
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Context;

public final class Utils {
    private static Application sApplication;

    private Utils() {
    }

    public static void init(Context context) {
        sApplication = (Application) context.getApplicationContext();
    }

    public static Application getApp() {
        if (sApplication == null) {
            throw new NullPointerException("u should init first");
        }
        return sApplication;
    }
}
