/*
 * Runs SDK work off the caller's thread and hands results to the main thread.
 */
package com.aliyun.alink.linksdk.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadTools {
    /**
     * One shared cached pool: threads are created as needed and reused, with no upper bound.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    /**
     * Created lazily and synchronized, so concurrent first calls share one Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns. From any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void submitTask(Runnable runnable, boolean onUiThread) {
        if (onUiThread) {
            // Always queues, even when called on the main thread, unlike runOnUiThread.
            getMainHandler().post(runnable);
        } else {
            executor.submit(runnable);
        }
    }
}
