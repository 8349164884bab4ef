/*
 * Adds a router callback that receives a URL with its Intent.
 */
package com.aliyun.alink.page.pageroutor.listener;

import android.content.Intent;

public interface IPanelListener extends IRouterListener {
    void isDevicePanel(String url, Intent res);
}
