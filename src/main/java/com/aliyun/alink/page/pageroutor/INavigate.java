package com.aliyun.alink.page.pageroutor;

import android.content.Context;

import com.aliyun.alink.page.pageroutor.listener.IRouterListener;

/**
 * Entry points for page navigation. Each call returns whether the target was opened.
 */
public interface INavigate {
    /**
     *
     * @param url 导航的地址
     * @return true 返回打开成功  false 打开失败
     */

    boolean navigate(Context context, String url);

    /**
     *
     * @param url 导航的地址
     * @param callback 导航的接口回调
     */
    boolean navigateForCallBack(Context context, String url, IRouterListener callback);

    /**
     *
     * @param requestCode 返回RequestCode
     * @param url 导航的地址
     */
    boolean navigateForResult(Context context, String url, int requestCode);

    /**
     *
     * @param requestCode  返回RequestCode
     * @param url  导航的地址
     * @param callback  打开结果回调
     */
    boolean navigateForResultCallBack(Context context, String url, int requestCode, IRouterListener callback);
}
