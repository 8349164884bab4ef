/*
 * Sub-router for URLs that `ARouterUtil` classifies as internal native pages.
 * `generateIntent(String)` first classifies the URL into a `ModelBean` (uri, type ALINK, RN or H5,
 * and pt). It then builds an `Intent` for that type using the custom navigation actions, with
 * arguments attached by `ARouterUtil.prepareIntentArguments`. `matchUrl` looks up
 * `TargetManager`'s inner targets by host and path and lets `ARouterUtil.jointUrl` fill the
 * caller's bean.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;
import com.aliyun.alink.page.pageroutor.url.URL;
import com.aliyun.alink.utils.ALog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeRouter implements ISubRouter {
    public static final String NAME = "NativeRouter";

    @Override
    public boolean isValidURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (ARouterUtil.isInternalNativePageUrl(url)) {
            return true;
        }
        return false;
    }

    @Override
    public RouterResult generateIntent(String url) {
        // `modelBean` is always set. `intent` is null when `buildModelBean` leaves the type empty,
        // because the two-argument overload rejects an empty type.
        RouterResult result = new RouterResult();
        result.modelBean = buildModelBean(url);
        result.intent = generateIntent(result.modelBean.uri, result.modelBean.type);
        return result;
    }


    /**
     * Returns null for an empty URL or an empty type.
     */
    public Intent generateIntent(String url, String type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        /**
         *  解析url, 返回启动intent， intent可以为空
         */

        if (TextUtils.isEmpty(type)) {
            return null;
        }


        Intent intent = null;
        ALog.d(NAME, "ARouter navigate() end: " + url);

        if ("ALINK".equalsIgnoreCase(type)) {
            if (!url.startsWith("alink://") &&
                    !url.startsWith("http://") &&
                    !url.startsWith("https://")) {

                url = "alink://" + url;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Overrides the ACTION_VIEW set by the constructor while keeping the parsed data URI.
            intent.setAction("com.aliyun.alink.action.navigation");
            ARouterUtil.prepareIntentArguments(intent, url);

        } else {
            // For every non-ALINK type, a non-blank `convertCbUrl` result is tried first and wins.
            // Its intent carries the converted URI, but arguments are prepared from the original
            // URL.
            String aUrl = ARouterUtil.convertCbUrl(url);
            if (aUrl != null && aUrl.trim().length() > 0) {
                intent = new Intent("com.aliyun.alink.action.navigation", Uri.parse(aUrl));
                ARouterUtil.prepareIntentArguments(intent, url);
            } else {
                // 判断是否为RN类型,rnUrl
                if ("RN".equalsIgnoreCase(type)) {
                    if (url.startsWith("http")) {
                        url = url.replaceFirst("http", "react");
                    }

                    if (!url.startsWith("react://") && !url.startsWith("reacts://")) {
                        url = "react://" + url;
                    }

                    // prefix the scheme with the bone key
                    if (ArouterConfig.config != null) {
                        if (url.startsWith("reacts")) {
                            url = url.replaceFirst("reacts", "reacts_" + ArouterConfig.config.getBoneKey());
                        } else if (url.startsWith("react")) {
                            url = url.replaceFirst("react", "react_" + ArouterConfig.config.getBoneKey());
                        }
                    }

                    int index = url.indexOf("?");

                    if (index == -1) {
                        if (!url.contains(".js")) {
                            url += ".js";
                        }

                    } else {
                        if (!url.contains(".js")) {
                            String basePart = url.substring(0, index);
                            basePart += ".js";
                            String paramPart = url.substring(index, url.length());
                            url = basePart + paramPart;
                        }

                    }

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setAction("com.aliyun.alink.action.navigation");
                    ARouterUtil.prepareIntentArguments(intent, url);

                } else if ("H5".equalsIgnoreCase(type)) {
                    Uri uri = Uri.parse(url);
                    // H5 pages use the separate web navigation action.
                    intent = new Intent("com.aliyun.alink.action.navigation.web", uri);
                    ARouterUtil.prepareIntentArguments(intent, url);
                } else {
                    // Types other than ALINK, RN and H5 fall back to scheme-based detection.
                    intent = generateIntentInner(url);
                }
            }
        }
        return intent;
    }


    public Intent generateIntentInner(String url) {
        // 处理内部native跳转的url
        if (url == null || url.trim().length() <= 0) {
            return null;
        }

        Intent intent = null;

        if (ARouterUtil.isInternalNativePageUrl(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setAction("com.aliyun.alink.action.navigation");
            ARouterUtil.prepareIntentArguments(intent, url);
        } else {
            String aUrl = ARouterUtil.convertCbUrl(url);
            if (aUrl != null && aUrl.trim().length() > 0) {
                intent = new Intent("com.aliyun.alink.action.navigation", Uri.parse(aUrl));
                ARouterUtil.prepareIntentArguments(intent, url);
            } else {
                if (url.startsWith("react://")) {
                    intent = new Intent("com.aliyun.alink.action.navigation", Uri.parse(url));
                    ARouterUtil.prepareIntentArguments(intent, url);
                }

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    intent = new Intent("com.aliyun.alink.action.navigation.web", uri);
                }
            }
        }
        return intent;
    }


    /**
     * Returns false when no inner target matches. Otherwise the result of `jointUrl` decides, with
     * the URL's parameters passed along.
     */
    public boolean matchUrl(String url, ModelBean bean) {
        ARouterUtil.getModelFromUrl(url);
        RouterBean targetBean = matchInnerTarget(url);
        String params = ARouterUtil.getParamsFromUrl(url);

        if (targetBean != null) {
            return ARouterUtil.jointUrl(targetBean, bean, params);
        }
        return false;
    }

    private RouterBean matchInnerTarget(String url) {
        Set<Map.Entry<String, RouterBean>> entries = TargetManager.getInnerTargetMap().entrySet();
        Iterator<Map.Entry<String, RouterBean>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, RouterBean> urlTarget = iterator.next();
            String targetUrl = urlTarget.getKey();
            URL mURL = null;

            try {
                mURL = URL.get(url);
            } catch (Exception e) {
                ALog.e(NAME, "isAlinkH5DeviceUrl()", e);
            }
            // If the incoming URL cannot be parsed, the whole lookup returns null rather than
            // trying further entries. An empty map returns null without parsing.
            if (mURL == null) {
                return null;
            }

            // a failing match only skips this entry
            try {
                String newUrlPrefix = mURL.getHost() + mURL.getPath();
                // The incoming host and path are quoted in the pattern, so they match literally.
                String newTargetStr = "((http)|(https)|(alink))://" + Pattern.quote(newUrlPrefix) + ".*";

                Pattern pattern = Pattern.compile(newTargetStr);
                Matcher matcher = pattern.matcher(targetUrl);
                if (matcher.matches()) {
                    RouterBean target = urlTarget.getValue();

                    if (target != null) {
                        RouterBean bean = new RouterBean(url, target.type, target.prefix, target.pt);
                        return bean;
                    }
                }
            } catch (Exception e) {
                ALog.e(NAME, "getInnerTarget()", e);
            }
        }

        return null;
    }

    private static ModelBean buildModelBean(String uri) {
        ModelBean bean = new ModelBean();

        bean.uri = uri;
        if (ARouterUtil.isInternalNativePageUrl(uri)) {
            bean.uri = uri;
            bean.type = "ALINK";
            if(isDeviceUrl(uri)){
                bean.pt = 0;
            }else{
                bean.pt = -1;
            }
        } else {
            // This overload also receives the bean, unlike the call in `generateIntent(String,
            // String)`.
            String aUrl = ARouterUtil.convertCbUrl(uri, bean);
            if (aUrl != null && aUrl.trim().length() > 0) {
                bean.uri = uri;
                bean.pt = -1;
            } else {
                if (uri.startsWith("react://")) {
                    bean.uri = uri;
                    bean.type = "RN";
                    bean.pt = -1;
                }

                Uri muri = Uri.parse(uri);
                String scheme = muri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    bean.uri = uri;
                    bean.type = "H5";
                    bean.pt = -1;
                }
            }
        }
        return bean;
    }

    /**
     * A device URL is either an H5 device URL or a native device URL as judged by `ARouterUtil`.
     */
    private static boolean isDeviceUrl(String url) {
        return ARouterUtil.isALinkH5DeviceUrl(url) || ARouterUtil.isAlinkNativeDeviceUrl(url);
    }
}
