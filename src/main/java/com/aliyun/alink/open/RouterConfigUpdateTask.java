/*
 * Runnable that reads the full router config for its context, logs it, and passes it to
 * ARouterUtil.updateTargetMap. An empty config is logged as such but is still passed on, because
 * nothing returns early.
 */
package com.aliyun.alink.open;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.ARouterUtil;
import com.aliyun.alink.utils.ALog;

public final class RouterConfigUpdateTask implements Runnable {

    private final Context context;

    public RouterConfigUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String routerConfig = ARouterUtil.getRouterConfig(context);
        if (TextUtils.isEmpty(routerConfig)) {
            ALog.i(ARouterUtil.class.getSimpleName(), "ARouter updateTarget 全量配置 is=null");
        }
        ALog.i(ARouterUtil.class.getSimpleName(), "ARouter updateTarget 全量配置 is="+routerConfig);
        ARouterUtil.updateTargetMap(routerConfig);
    }
}
