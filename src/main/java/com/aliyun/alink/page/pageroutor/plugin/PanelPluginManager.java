/*
 * Keeps a process-wide registry that maps panel names to IPanelPlugin handlers, with one shared
 * instance created lazily by getInstance; callers register a plugin under a name, look it up by
 * name, or remove it.
 */
package com.aliyun.alink.page.pageroutor.plugin;

import android.text.TextUtils;

import com.aliyun.alink.utils.ALog;

import java.util.HashMap;
import java.util.Map;

public class PanelPluginManager {

    private static final String TAG = PanelPluginManager.class.getSimpleName();
    private static PanelPluginManager instance = null;
    private Map<String, IPanelPlugin> plugins = new HashMap<>();

    public static PanelPluginManager getInstance() {
        if (instance == null) {
            synchronized (PanelPluginManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new PanelPluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册源面板插件
     */
    public void registerPlugin(String panelName, IPanelPlugin plugin) {
        // The first registration for a name wins; a later one is only logged and never replaces
        // it.
        if (plugins.containsKey(panelName)) {
            ALog.i(TAG, "name has register");
        } else {
            plugins.put(panelName, plugin);
        }
    }

    /**
     * 取消源面板的注册
     */
    public void unRegisterPlugin(String panelName) {
        if (plugins == null || plugins.isEmpty()) {
            return;
        }
        plugins.remove(panelName);
    }

    /**
     * 根据源面板获取对应的插件
     *
     * @param panelName 源面板名字
     */
    public IPanelPlugin getPlugin(String panelName) {
        // A null or empty name returns null without consulting the map.
        if (TextUtils.isEmpty(panelName) || plugins == null || plugins.isEmpty()) {
            return null;
        }

        return plugins.get(panelName);
    }

    public Map<String, IPanelPlugin> getPluginList() {
        // Returns the registry's own map, not a copy, so changes made by the caller alter the
        // registry.
        return plugins;
    }
}
