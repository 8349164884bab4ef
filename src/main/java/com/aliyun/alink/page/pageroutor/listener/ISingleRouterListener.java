package com.aliyun.alink.page.pageroutor.listener;

/**
 * 单个页面跳转加载过程回调
 * 分为成功和失败
 *
 */
public interface ISingleRouterListener {
    /**
     * 成功回调
     */
    void onSuccess(String targetUrl, String brand);

    /**
     * 失败回调
     */
    void onFail(String errorMsg);

}
