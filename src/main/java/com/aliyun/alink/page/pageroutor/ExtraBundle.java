/*
 * Implements `INavigate` around an optional `Bundle` of extras passed with every navigation. Each
 * of the three shorter `navigate` variants forwards to `navigateForResultCallBack`, supplying -1
 * for no request code or null for no callback. That method tries the plugin table in
 * `BoneV2Router` first and falls back to `ArouterCore` when no plugin route opens.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.alink.page.pageroutor.listener.IRouterListener;

public class ExtraBundle implements INavigate{
    private Bundle extras;

    /**
     * Replaces any earlier bundle and returns `this` for chaining.
     */
    public ExtraBundle putExtras(Bundle bundle) {
        this.extras = bundle;
        return this;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public boolean navigate(Context context, String url) {
        return navigateForResultCallBack(context,url,-1,null);
    }

    @Override
    public boolean navigateForCallBack(Context context, String url, IRouterListener callback) {
        return navigateForResultCallBack(context,url,-1,callback);
    }

    @Override
    public boolean navigateForResult(Context context, String url, int requestCode) {
        return navigateForResultCallBack(context,url,requestCode,null);
    }

    @Override
    public boolean navigateForResultCallBack(Context context, String url, int requestCode, IRouterListener callback) {
        // The callback is not passed on this path; only the `ArouterCore` fallback receives it.
        if (BoneV2Router.getInstance().toUrl(context, url, requestCode, extras)) return true;
        return new ArouterCore(context,requestCode,callback, extras).navigate(url);

    }

    public Intent generateIntent(String url) {
        return ARouterUtil.generateIntent(this.extras,url);
    }

    public boolean isValidURL(String url) {
        return ARouterUtil.isValidURL(url);
    }
}
