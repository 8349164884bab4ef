/*
 * Hands ResultCallback outcomes to the Android main thread. Each post method captures its
 * arguments in a Runnable and queues it on one Handler tied to the main looper. A callback
 * requested from any thread therefore runs later on the UI thread, in the order the posts were
 * made.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.Handler;
import android.os.Looper;

public class CallbackPoster {
    Handler mainHandler = new Handler(Looper.getMainLooper());
    public void postSuccess(final ResultCallback callback, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public void postFailure(final ResultCallback callback, final String errorCode, final String errorMessage, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorCode, errorMessage, error);
            }
        });
    }

}
