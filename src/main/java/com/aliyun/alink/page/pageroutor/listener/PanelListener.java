/*
 * Reuses RouterListener's dialog handling and passes each isDevicePanel call on to every
 * registered panel plugin.
 */
package com.aliyun.alink.page.pageroutor.listener;

import android.content.Intent;

import com.aliyun.alink.page.pageroutor.plugin.IPanelPlugin;
import com.aliyun.alink.page.pageroutor.plugin.PanelPluginManager;

import java.util.Map;

public class PanelListener extends RouterListener implements IPanelListener {

    @Override
    public void isDevicePanel(String url, Intent res) {
        // A null or empty plugin map is skipped and null plugin entries are passed over. Every
        // other plugin gets the same URL and Intent.
        Map<String, IPanelPlugin> map = PanelPluginManager.getInstance().getPluginList();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, IPanelPlugin> entry : map.entrySet()) {
                IPanelPlugin plugin = entry.getValue();
                if (plugin != null) {
                    plugin.isDevicePanel(url, res);
                }
            }
        }
    }
}
