// Stand-in for the Umeng analytics agent (an analytics service, served from no registry this project
// reaches): page starts and ends are accepted and nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
