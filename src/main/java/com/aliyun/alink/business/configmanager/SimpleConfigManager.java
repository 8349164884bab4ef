/*
 * Keeps named configs as a process-wide singleton, each with a request that fetches its value and
 * an optional change listener. Registration stores the entry in a map and, by its mode bits, in
 * the lists replayed by onBackToFront and onDeviceChanged, then queues a first fetch on
 * ConfigFetcher. Fetched values come back through updateConfig, which updates memory and persists
 * to ConfigDiskCache. getConfig reads memory first and falls back to disk. The map and both lists
 * are guarded by lock.
 */
package com.aliyun.alink.business.configmanager;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SimpleConfigManager {

    /**
     * Modes are bit flags combined with |. For example, 3 puts a config in both the back-to-front
     * and device-changed lists, while 0 fetches only at registration and on getConfigAsync.
     */
    public static final int MODE_MANUAL = 0;
    public static final int MODE_BACK_TO_FRONT = 1;
    public static final int MODE_DEVICE_LIST_CHANGED = 2;
    public static final int MODE_TIMER = 4;
    static SimpleConfigManager instance;

    public interface IConfigRequest {
        public String doRequest();
    }

    public interface IOnConfigChangedListener {
        public boolean needUIThread();

        public void onConfigChanged(String key);
    }

    Context context;
    Map<String, ConfigEntry> configs;
    Object lock = new Object();
    List<ConfigEntry> backToFrontConfigs;
    List<ConfigEntry> deviceChangedConfigs;
    ConfigFetcher fetcher;
    MainThreadNotifier notifier;

    ConfigDiskCache cache;

    /**
     * Created on the first call with a non-null context. Later calls return the same instance
     * whatever context they pass, and a first call with null returns null.
     */
    public static SimpleConfigManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new SimpleConfigManager(context);
        }
        return instance;
    }

    private SimpleConfigManager(Context context) {
        this.context = context;
        fetcher = new ConfigFetcher();
        notifier = new MainThreadNotifier();
        configs = new HashMap<String, ConfigEntry>();
        backToFrontConfigs = new LinkedList<ConfigEntry>();
        deviceChangedConfigs = new LinkedList<ConfigEntry>();
        String directory = context.getCacheDir().getPath() + "/config_manager/";
        cache = new ConfigDiskCache(context, directory);
    }

    public void registerConfig(String key, int configPolicy, IConfigRequest request) {
        registerConfig(key, configPolicy, request, null);
    }

    public void registerConfig(String key, int configPolicy, IConfigRequest request, IOnConfigChangedListener listener) {
        if (TextUtils.isEmpty(key) || request == null) {
            return;
        }
        synchronized (lock) {
            // Re-registering a key first removes the old entry from the map and both lists, so
            // later triggers fetch only the new entry.
            if (configs.containsKey(key)) {
                unregisterConfig(key);
            }
            ConfigEntry entry = new ConfigEntry();
            entry.key = key;
            entry.flags = configPolicy;
            entry.request = new SafeConfigRequest(request);
            if (listener != null) {
                entry.listener = new SafeConfigListener(listener);
            }
            configs.put(key, entry);
            if ((configPolicy & MODE_BACK_TO_FRONT) != 0) {
                backToFrontConfigs.add(entry);
            }
            if ((configPolicy & MODE_DEVICE_LIST_CHANGED) != 0) {
                deviceChangedConfigs.add(entry);
            }
            // A fresh entry starts with a null value, so a non-empty first result reaches the
            // listener unless getConfig has already loaded the same value from disk.
            fetcher.enqueue(entry);
        }
    }

    public void unregisterConfig(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (lock) {
            ConfigEntry entry = configs.remove(key);
            if (entry != null) {
                if ((entry.flags & MODE_BACK_TO_FRONT) != 0) {
                    backToFrontConfigs.remove(entry);
                }
                if ((entry.flags & MODE_DEVICE_LIST_CHANGED) != 0) {
                    deviceChangedConfigs.remove(entry);
                }
            }
        }
    }

    /**
     * Returns "" for an empty key, or when neither memory nor disk has a value. A disk hit is
     * copied into the registered entry so later calls skip the disk.
     */
    public String getConfig(String key) {
        String value = "";
        if (TextUtils.isEmpty(key)) {
            return value;
        }
        synchronized (lock) {
            if (configs.containsKey(key)) {
                value = configs.get(key).value;
            }
            //如果内存找不到配置，则尝试从磁盘读取
            if (TextUtils.isEmpty(value)) {
                String cached = readCache(key);
                if (!TextUtils.isEmpty(cached)) {
                    if (configs.containsKey(key)) {
                        configs.get(key).value = cached;
                    }
                    value = cached;
                }
            }
        }
        return value;
    }

    /**
     * Queues a refetch only for registered keys. The result arrives through the listener, not as a
     * return value.
     */
    public void getConfigAsync(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ConfigEntry entry = null;
        synchronized (lock) {
            if (configs.containsKey(key)) {
                entry = configs.get(key);
                fetcher.enqueue(entry);
            }
        }
    }

    public void onBackToFront() {
        fetcher.fetchAll();
    }

    public void onDeviceChanged() {
        synchronized (lock) {
            for (ConfigEntry entry : deviceChangedConfigs) {
                fetcher.enqueue(entry);
            }
        }
    }

    /**
     * Drops every registration and deletes the disk directory. Values reach memory again only
     * after keys are registered anew and fetched.
     */
    public void clearCache() {
        synchronized (lock) {
            configs.clear();
            backToFrontConfigs.clear();
            deviceChangedConfigs.clear();
        }
        cache.deleteCache();
    }

    /**
     * Called from the fetcher thread. It ignores keys no longer registered and values equal to the
     * stored one, so disk is written only on a real change.
     */
    void updateConfig(String key, String value) {
        synchronized (lock) {
            if (configs.containsKey(key)) {
                if (!TextUtils.equals(value, configs.get(key).value)) {
                    configs.get(key).value = value;
                    persistConfig(key,value);
                }
            }
        }
    }

    private void persistConfig(String key, String value) {
        cache.writeCache(key, value);
    }

    private String readCache(String key) {
        return cache.readCache(key);
    }

}
