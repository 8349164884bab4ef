/*
 * Static entry point for page routing, with every setting stored in the shared ArouterConfig
 * instance. init stores the H5 environment and the bone key. It binds built-in native pages and
 * asset-file entries into TargetManager, registers four sub-routers and a timing interceptor, then
 * calls ARouterUtil.updateTarget. Each navigate variant first offers the URL to BoneV2Router. Only
 * when that returns false does it build a fresh ArouterCore for that one call. ArouterCore refuses
 * to route while the bone key is empty, so init or setBoneKey with a non-empty key must come
 * first.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterBean;
import com.aliyun.alink.page.pageroutor.interceptor.TimingUrlInterceptor;
import com.aliyun.alink.page.pageroutor.interceptor.UrlInterceptorManager;
import com.aliyun.alink.page.pageroutor.listener.IRouterListener;
import com.aliyun.alink.page.pageroutor.listener.PanelListener;
import com.aliyun.alink.utils.ALog;

/**
 * ARouter对外接口
 */
public class ARouter {
    private static final String TAG = ARouter.class.getSimpleName();

    /**
     * Captured once when the class loads. If ArouterConfig.config is later assigned a new object,
     * this field still points to the old one.
     */
    private static ArouterConfig mConfig = ArouterConfig.config;

    /**
     * 初始化
     *
     * @param context
     * @param h5Env   h5环境
     * @param rnEnv   RN环境
     * @param boneKey bone标识
     */
    public static void init(Context context, String h5Env, String rnEnv, String boneKey) {
        // Without a bone key nothing is set up. navigate also refuses to route while the key is
        // empty.
        if (TextUtils.isEmpty(boneKey)) {
            return;
        }
        mConfig.setH5Env(h5Env);
        // The rnEnv parameter is not stored. The RN environment is set to this fixed string, and
        // rnEnv is only logged below.
        mConfig.setRNEnv("3.0.0");

        setBoneKey(boneKey);

        // Runs before updateTarget, so built-in native pages and asset-file entries are already
        // bound into TargetManager when that update runs.
        initLocalUrl(context);

        // Registration is a HashMap put, so calling init again, or registering under one of these
        // keys later, replaces the router for that key.
        registerSubRouter(BaseRouter.NAME, new BaseRouter());
        registerSubRouter("NativeRouter", new NativeRouter());
        registerSubRouter("VideoRouter", new VideoRouter());
        registerSubRouter("SkipToAPPRouter", new SkipToAPPRouter());

        UrlInterceptorManager.getInstance().registerHandler("TimingURLInterceptor", new TimingUrlInterceptor());

        ARouterUtil.updateTarget(context);

        ALog.i(TAG, "arouter init h5Env=" + h5Env);
        ALog.i(TAG, "arouter init rnEnv=" + rnEnv);
        ALog.i(TAG, "arouter init boneKey=" + boneKey);
    }

    /**
     * 跳转 URL模式
     *
     * @param context Application或Activity
     * @param url     交互协议URL
     */
    public static boolean navigate(Context context, String url) {
        // True only when routing started synchronously, either through BoneV2Router or through a
        // local match launched by ArouterCore. When ArouterCore instead fetches config
        // asynchronously it returns false, though a jump or a failure callback may still follow.
        // RequestCode -1 means a plain startActivity.
        boolean ret = BoneV2Router.getInstance().toUrl(context, url);
        if (!ret) {
            ret = new ArouterCore(context, -1, new PanelListener(), null).navigate(url);
        }
        return ret;
    }

    /**
     * 带回调接口的跳转 URL模式
     *
     * @param context  Application或Activity
     * @param url      交互协议URL
     * @param listener 回调接口
     */
    public static boolean navigateForCallBack(Context context, String url,
                                              IRouterListener listener) {
        // Same as navigate but with the caller's listener, which may be null; ArouterCore checks
        // for null before every callback.
        boolean ret = BoneV2Router.getInstance().toUrl(context, url);
        if (!ret) {
            ret = new ArouterCore(context, -1, listener, null).navigate(url);
        }
        return ret;
    }

    /**
     * 需要ActivityResult的跳转
     *
     * @param context     Application或Activity
     * @param url         交互协议URL
     * @param requestCode requestCode
     */
    public static boolean navigateForResult(Context context, String url, int requestCode) {
        // With any requestCode other than -1, ArouterCore casts the context to Activity. A
        // non-Activity context then fails inside its caught launch, and this returns false.
        boolean ret = BoneV2Router.getInstance().toUrl(context, url, requestCode);
        if (!ret) {
            ret = new ArouterCore(context, requestCode, new PanelListener(), null).navigate(url);
        }
        return ret;
    }

    public static boolean navigateForResultCallBack(Context context, String url, int requestCode,
                                                    IRouterListener listener) {
        boolean ret = BoneV2Router.getInstance().toUrl(context, url, requestCode);
        if (!ret) {
            ret = new ArouterCore(context, requestCode, listener, null).navigate(url);
        }
        return ret;
    }

    /**
     * 设置bone标识
     */
    public static void setBoneKey(String boneKey) {
        mConfig.setBoneKey(boneKey);
    }

    /**
     * 获取boneKey
     */
    public static String getBoneKey() {
        return mConfig.getBoneKey();
    }

    /**
     * 通过本地软注册机制，注册子Router
     */
    public static void registerSubRouter(String ruleKey, ISubRouter router) {
        mConfig.registerSubRouter(ruleKey, router);
    }

    /**
     * 添加Extras
     */
    public static ExtraBundle putExtras(Bundle bundle) {
        return new ExtraBundle().putExtras(bundle);
    }

    /**
     * 根据url生成跳转Intent
     */
    public static Intent generateIntent(String url) {
        return ARouterUtil.generateIntent(url);
    }

    /**
     * 判断url是否为内部协议
     */
    public static boolean isValidURL(String url) {
        return ARouterUtil.isValidURL(url);
    }

    /**
     * 开启log
     */
    public static void openLog() {
        mConfig.openLog();
    }

    /**
     * 日志是否打开
     */
    public static boolean isLog() {
        return mConfig.isLog();
    }

    public static void initLocalUrl(Context context) {
        // Only URLs for which getNativeModelBean returns a bean are bound. Each one becomes a
        // RouterBean built from the bean's uri, type and pt, with an empty third field.
        for (int i = 0; i < ARouterUtil.URL_ALL_NATIVE_PAGE.length; i++) {
            String url = ARouterUtil.URL_ALL_NATIVE_PAGE[i];
            ModelBean modelBean = ARouterUtil.getNativeModelBean(url);
            if (modelBean != null) {
                RouterBean routerBean = new RouterBean(modelBean.uri, modelBean.type, "", modelBean.pt);
                TargetManager.bindInnerTarget(url, routerBean);
            }
        }
        //从文件中读取本地URL数据
        ARouterUtil.updateTargetMap(ARouterUtil.getFromAssets(context));
    }
}
