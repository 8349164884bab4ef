/*
 * Reports whole-app foreground and background changes by counting activities between start and
 * stop. register installs one callback set whose started count and background flag live in this
 * object. The listener hears onFrontToBack when the count falls to zero, and onBackToFront when it
 * rises from zero after such a fall.
 */
package com.aliyun.alink.sdk.bonekit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities: the app goes to the background when the count drops to 0 and comes
 * back to the foreground when it rises from 0 again.
 */
public class LifecycleRegistrar {

    public interface ForegroundListener {
        void onFrontToBack();

        void onBackToFront();
    }

    /**
     * Activities started and not yet stopped; it never goes below zero because stop only
     * decrements a positive count.
     */
    int startedCount = 0;
    /**
     * This is set only after a fall to zero, so the first start at launch does not report
     * onBackToFront.
     */
    boolean inBackground = false;

    public void register(Application application, final ForegroundListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value, so going from 0 to 1 after a fall
                // fires, while going from 1 to 2 does not.
                if (startedCount++ == 0 && inBackground) {
                    inBackground = false;
                    listener.onBackToFront();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The positive check stops a stop without a matching start, such as for an
                // activity already started before register, from driving the count negative.
                if (startedCount > 0 && --startedCount == 0) {
                    inBackground = true;
                    listener.onFrontToBack();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
