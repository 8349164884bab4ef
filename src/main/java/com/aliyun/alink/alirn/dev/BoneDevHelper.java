package com.aliyun.alink.alirn.dev;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * 开发模式：把 React Native 的 packager 地址指向 host:port
 */
public class BoneDevHelper {
    // React Native 的 DevInternalSettings 从这个 preference 读取 packager 地址
    static final String PREFS_DEBUG_SERVER_HOST_KEY = "debug_http_host";

    public static void setDebugServerAndPort(Context context, String host, int port) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putString(PREFS_DEBUG_SERVER_HOST_KEY, String.format(Locale.ENGLISH, "%s:%d", host, port))
                .apply();
    }
}
