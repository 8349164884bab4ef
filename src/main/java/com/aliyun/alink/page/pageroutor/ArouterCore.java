/*
 * Routes one URL for one context, requestCode, listener and extras, so each navigation gets a new
 * instance. navigate checks its input and the bone key, and lets URL interceptors rewrite the URL
 * and extras. It then tries a local TargetManager match and launches it immediately. Otherwise it
 * records the origin with BoneV2Router and does one of two things. It either requests that route's
 * config by key, with SingleRouteCallback retrying the match on reply, or falls back to local
 * matching at once. The listener receives loadingConfig, beginSkip/endSkip around each launch, and
 * loadConfigSuccess or loadConfigFail.
 */
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;
import com.aliyun.alink.page.pageroutor.interceptor.UrlInterceptorManager;
import com.aliyun.alink.page.pageroutor.interceptor.UrlInterceptorResult;
import com.aliyun.alink.page.pageroutor.listener.IPanelListener;
import com.aliyun.alink.page.pageroutor.listener.IRouterListener;
import com.aliyun.alink.page.pageroutor.listener.ISingleRouterListener;
import com.aliyun.alink.utils.ALog;

/**
 * 路由核心逻辑
 */
public class ArouterCore {
    public static final String TAG = "ArouterCore";

    // 当前来源详情页
    private String fromDetail = null;

    /**
     * -1 means a plain startActivity. Any other value goes to startActivityForResult and needs an
     * Activity context.
     */
    private int requestCode;
    private IRouterListener listener;

    private Context context;
    private Bundle extras;

    public ArouterCore(Context context, int requestCode, IRouterListener listener,
                       Bundle extras) {
        this.context = context;
        this.requestCode = requestCode;
        this.listener = listener;
        this.extras = extras;
    }

    /**
     * Returns true only when a local match launched an activity here. Every other path returns
     * false, including the config request and the fallback, even though these may still launch a
     * page or call loadConfigFail.
     */
    protected boolean navigate(String url) {
        ALog.d(TAG, "ARouter navigate() start: " + url);
        boolean success = false;
        if (TextUtils.isEmpty(url) || context == null) {
            return success;
        }

        if (TextUtils.isEmpty(ARouter.getBoneKey())) {
            ALog.i(TAG, "Arouter bonekey is empty, please set bonekey");
            return success;
        }

        // A non-null interceptor result replaces both the URL and the extras. Everything after
        // this, including the async callback, uses the rewritten URL.
        UrlInterceptorResult result = UrlInterceptorManager.getInstance()
                                                           .handlerUrl(url, extras);
        if (result != null) {
            url = result.url;
            extras = result.bundle;
        }
        // Read after interception, so fromDetail comes from the interceptors' bundle. It is passed
        // along with every loadConfigFail call.
        if (extras != null) {
            fromDetail = extras.getString("fromDetail");
        }
        if(ARouterUtil.isValidURL(url)) {
            if(TargetManager.isTargetEmpty()){
                ARouterUtil.updateTarget(context);
            }
            // navigateMatched also returns false for H5 device panels and for intents no activity
            // resolves, so those continue to the config request below.
            if(navigateMatched(url)) {
                return true;
            }
        }
        SingleRouteCallback callback = new SingleRouteCallback(context, url, listener);
        BoneV2Router.getInstance().setOriginInfo(context, url, requestCode, extras);
        // A non-empty route key sends the request asynchronously. Without one there is nothing to
        // fetch, so the local fallback runs now.
        String routerKey = BoneV2Router.getInstance().getRouteKey(url);
        if (!TextUtils.isEmpty(routerKey)) {
            if (listener != null) {
                // Paired with loadConfigSuccess, which the callback sends on both success and
                // failure replies, unless ARouterUtil.mSingleRequest is false.
                listener.loadingConfig(context);
            }
            ARouterUtil.requestUrl(routerKey, callback);
        }else{//key都没拿到，直接匹配兜底
            if(!fallbackNavigate(url)) {
                if(listener != null) {
                    listener.loadConfigFail(url, context, "", fromDetail);
                }
            }
        }
        return success;
    }

    /**
     * Any exception from the launch is logged and turned into false. One example is the
     * ClassCastException for a non-Activity context with a requestCode.
     */
    private boolean executeIntent(Context context, ModelBean modelBean, int requestCode, Intent intent) {
        boolean exeResult = false;
        try {
            exeResult = startIntent(context, modelBean, requestCode, intent);
        } catch (Exception e) {
            ALog.e(TAG, "ARouter execute()", e);
        }
        return exeResult;
    }

    private boolean startIntent(Context context, ModelBean modelBean, int requestCode, Intent intent) {
        boolean exeResult = false;
        if (intent != null) {
            //追加extra
            if (extras != null) {
                intent.putExtras(extras);
            }
            // If no activity resolves the intent, nothing is launched, no listener method is
            // called, and false is returned.
            if (ARouterUtil.isResolveActivity(context, intent)) {
                notifyDevicePanel(modelBean, intent);
                if (listener != null) {
                    listener.beginSkip();
                }
                // setFlags replaces any flags already on the intent with NEW_TASK. Android
                // requires this when an Application or Service context starts an activity.
                if (-1 == requestCode) {
                    if (context instanceof Application || context instanceof Service) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    // Unchecked cast. A non-Activity context throws here, and executeIntent turns
                    // that into false.
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, requestCode);
                }
                // Not reached if the start call throws, so a listener can see beginSkip without a
                // matching endSkip.
                if (listener != null) {
                    listener.endSkip();
                }
                exeResult = true;
            }
        }
        return exeResult;
    }

    /**
     * 直接匹配
     *
     * @param url
     * @return
     */
    private boolean navigateMatched(String url) {
        boolean matched = false;
        RouterResult routerResult = ARouterUtil.getMatchResult(url);
        if (null != routerResult) {
            Intent intent = routerResult.intent;
            ModelBean modelBean = routerResult.modelBean;
            // H5 device panel URLs are never launched from the local match. Returning false sends
            // them on to the config request.
            if (modelBean != null && ARouterUtil.isALinkH5DeviceUrl(modelBean.uri)) {
                //设备面板兼容本地匹配，后面也有H5拉取配置，等拉取结束后跳转
                return matched;
            }
            matched = executeIntent(context, modelBean, requestCode, intent);
        }
        return matched;
    }

    /**
     * Fallback，兜底处理
     *
     * @param url
     * @return
     */
    private boolean fallbackNavigate(String url) {
        // Also returns true when the failure was already reported to the listener. Callers
        // therefore report a generic failure only when nothing handled the URL.
        boolean matched = false;

        RouterResult routerResult = ARouterUtil.getMatchResult(url);
        if (null != routerResult) {
            Intent intent = routerResult.intent;
            ModelBean modelBean = routerResult.modelBean;

            if (modelBean != null && intent != null) {
                // With a listener, H5 and native device panel URLs are reported as a panel failure
                // instead of being launched. Without a listener they reach executeIntent.
                if (listener != null
                    && (ARouterUtil.isALinkH5DeviceUrl(modelBean.uri) || ARouterUtil.isAlinkNativeDeviceUrl(modelBean.uri))) {
                    listener.loadConfigFail(modelBean.uri, context, "面板打开失败", fromDetail);
                    matched = true;
                } else if (listener != null && !ARouterUtil.isResolveActivity(context, intent)) {
                    listener.loadConfigFail(modelBean.uri, context, "页面打开失败", fromDetail);
                    matched = true;
                } else {
                    matched = executeIntent(context, modelBean, requestCode, intent);
                }
            }
        }

        return matched;
    }

    private void notifyDevicePanel(ModelBean modelBean, Intent intent) {
        if (modelBean != null) {
            String uri = modelBean.uri;
            // Only an IPanelListener is told about device panels, and only when the uri is
            // non-empty and ARouterUtil treats the model as a device panel.
            if (!TextUtils.isEmpty(uri) && ARouterUtil.isDevicePanel(modelBean) && listener != null && listener instanceof IPanelListener) {
                ((IPanelListener) listener).isDevicePanel(uri, intent);
            }
        }
    }

    /**
     * 类型单包刷新统一回调在此处
     */
    class SingleRouteCallback implements ISingleRouterListener {
        /**
         * These fields shadow the outer ones but receive the same context and listener.
         * fromDetail, fallbackNavigate, requestCode and extras still come from the enclosing
         * instance.
         */
        private String url;
        private Context context;
        private IRouterListener listener;

        public SingleRouteCallback(Context context, String url, IRouterListener listener) {
            this.context = context;
            this.listener = listener;
            this.url = url;
        }

        @Override
        public void onSuccess(String message, String s) {
            ALog.i(TAG, "ARouter SinglePackageResult sueccess code=" + message);
            ALog.i(TAG, "ARouter SinglePackageResult sueccess data=" + s);
            // When ARouterUtil.mSingleRequest is false, the reply is dropped and the listener
            // hears nothing, not even loadConfigSuccess.
            if (!ARouterUtil.mSingleRequest) {
                return;
            }
            if (listener != null) {
                listener.loadConfigSuccess(context);
            }
            if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(s)) {
                // The reply is an object with optional v1 and v2 members. For example, if
                // v2.routers is empty and v1.router is present, the v2 branch is skipped.
                // v1.router is then stored under the key in message, and local matching is
                // retried.
                JSONObject object = JSONObject.parseObject(s);
                //包含v1
                JSONObject jsonObject = object.getJSONObject("v1");
                //包含v2
                JSONObject jsonObjectV2 = object.getJSONObject("v2");
                JSONObject jsonObjectV2Routers = null;
                if (jsonObjectV2 != null) {
                    jsonObjectV2Routers = jsonObjectV2.getJSONObject("routers");
                }
                // A non-empty v2.routers sends the whole v2 object to BoneV2Router and stops here,
                // with no fallback and no failure report from this class.
                if (jsonObjectV2Routers != null && jsonObjectV2Routers.size() > 0) {
                    BoneV2Router.getInstance().singleRequest(JSONObject.toJSONString(jsonObjectV2));
                } else {
                    JSONObject singleConfigJson = jsonObject != null ? jsonObject.getJSONObject("router") : null;
                    if (singleConfigJson != null) {
                        ARouterUtil.updateTarget(message, JSON.toJSONString(singleConfigJson));
                    }
                    //单包更新成功后重新匹配
                    if (!fallbackNavigate(url)) {
                        if (listener != null) {
                            listener.loadConfigFail(url, context, "" + s, fromDetail);
                        }
                    }
                }
            } else {
                // An empty code or body skips parsing but still tries the local fallback.
                if (!fallbackNavigate(url)) {
                    if (listener != null) {
                        listener.loadConfigFail(url, context, "navigate single parse error", fromDetail);
                    }
                }
            }
        }

        @Override
        public void onFail(String s) {
            ALog.i(TAG, "ARouter SinglePackageResult onFail=" + s);
            if (!ARouterUtil.mSingleRequest) {
                return;
            }
            if (listener != null) {
                // A failed request also calls loadConfigSuccess, which closes the listener's
                // loading state before the fallback attempt.
                listener.loadConfigSuccess(context);
            }
            if (!fallbackNavigate(url)) {
                if (listener != null) {
                    listener.loadConfigFail(url, context, "" + s, fromDetail);
                }
            }
        }
    }

}
