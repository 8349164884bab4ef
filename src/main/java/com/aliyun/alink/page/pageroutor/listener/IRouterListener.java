/*
 * Callbacks for the start, success and failure of config loading, then the start and end of a page
 * jump.
 */
package com.aliyun.alink.page.pageroutor.listener;

import android.content.Context;

/**
 * 加载页面的过程回调
 * 开始加载配置文件
 * 加载配置成功
 * 加载配置失败
 * 开始跳转
 * 跳转完成
 */
public interface IRouterListener {

    void loadingConfig(Context context);

    void loadConfigSuccess(Context context);

    void loadConfigFail(String url,Context context, String errorCode, String errorMsg);

    void beginSkip();

    void endSkip();

}
