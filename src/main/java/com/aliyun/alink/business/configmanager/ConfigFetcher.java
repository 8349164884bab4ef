/*
 * Runs config requests off the main thread. Every enqueued entry becomes a FetchTask posted to one
 * HandlerThread, so requests run one at a time in posting order. A fetched value that is non-empty
 * and differs from the entry's current value is stored through SimpleConfigManager.updateConfig.
 * The listener is then called on this thread, or handed to the main-thread notifier when it asks
 * for the UI thread.
 */
package com.aliyun.alink.business.configmanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

class ConfigFetcher {

    HandlerThread thread = new HandlerThread("config_fetcher");
    Handler handler;

    public ConfigFetcher() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void enqueue(ConfigEntry entry) {
        handler.post(new FetchTask(entry));
    }

    public void fetchAll() {
        for (ConfigEntry entry : SimpleConfigManager.instance.backToFrontConfigs) {
            enqueue(entry);
        }
    }

    static class FetchTask implements Runnable {
        ConfigEntry entry;

        public FetchTask(ConfigEntry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            String value = entry.request.doRequest();
            // Empty results and unchanged values are dropped without any callback.
            if (!TextUtils.isEmpty(value) && !TextUtils.equals(entry.value, value)) {
                SimpleConfigManager.instance.updateConfig(entry.key, value);
                if (entry.listener != null) {
                    if (entry.listener.needUIThread()) {
                        SimpleConfigManager.instance.notifier.postChange(entry);
                    } else {
                        entry.listener.onConfigChanged(value);
                    }
                }
            }
        }
    }

}
