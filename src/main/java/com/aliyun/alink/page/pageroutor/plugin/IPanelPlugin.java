package com.aliyun.alink.page.pageroutor.plugin;

import android.content.Intent;

/**
 * 三方引入面板修改插件
 */
public interface IPanelPlugin {
    /**
     * 判断是否为指定的设备面板
     * @param panelName 原面板名字
     * @param schemaIntent 可用于获取行为参数
     */
    void isDevicePanel(String panelName, Intent schemaIntent);
}
