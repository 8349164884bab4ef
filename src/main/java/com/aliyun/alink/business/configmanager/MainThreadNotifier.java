/*
 * Delivers config-change callbacks on the main thread by posting a task to a Handler bound to the
 * main Looper.
 */
package com.aliyun.alink.business.configmanager;

import android.os.Handler;
import android.os.Looper;

public class MainThreadNotifier {

    Handler handler = new Handler(Looper.getMainLooper());

    public void postChange(ConfigEntry entry) {
        if (entry.listener != null) {
            // The task captures entry.value at posting time and passes it to onConfigChanged as
            // its key argument.
            handler.post(new ConfigChangedTask(entry.value, entry.listener));
        }
    }

    static class ConfigChangedTask implements Runnable {

        String key;
        SimpleConfigManager.IOnConfigChangedListener listener;

        ConfigChangedTask(String key, SimpleConfigManager.IOnConfigChangedListener listener) {
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onConfigChanged(key);
        }
    }

}
