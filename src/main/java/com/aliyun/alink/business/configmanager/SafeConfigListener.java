/*
 * Wraps a caller's listener so that change callbacks with an empty string are dropped, and any
 * exception thrown by the callback is printed instead of reaching the fetcher thread or the main
 * thread.
 */
package com.aliyun.alink.business.configmanager;

import android.text.TextUtils;

class SafeConfigListener implements SimpleConfigManager.IOnConfigChangedListener {

    SimpleConfigManager.IOnConfigChangedListener listener;

    public SafeConfigListener(SimpleConfigManager.IOnConfigChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean needUIThread() {
        return listener.needUIThread();
    }

    @Override
    public void onConfigChanged(String key) {
        try {
            if (listener != null && !TextUtils.isEmpty(key)) {
                listener.onConfigChanged(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
