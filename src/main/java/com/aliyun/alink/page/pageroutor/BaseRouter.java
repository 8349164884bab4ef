package com.aliyun.alink.page.pageroutor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;
import com.aliyun.alink.page.pageroutor.url.URL;
import com.aliyun.alink.utils.ALog;

import java.net.URI;

public class BaseRouter implements ISubRouter {
    public static final String NAME = "BaseRouter";

    @Override
    public boolean isValidURL(String url) {
        boolean valid = false;

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("react://")) {
                //包含RN协议
                valid = true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                valid = true;
            } else {
                // Without a scheme, the first path segment is parsed as the host. The prefixed URL
                // is also what the native-page check below receives.
                if(!url.contains("://")) {
                    //非http,https协议进行拼接,目的是可以判断非法url
                    url = URL.Protocol.http + "://" + url;
                }
                URI uri = null;
                try {
                    uri = new URI(url);
                } catch (Exception e) {
                    // Unparsable input, such as text containing spaces, is simply invalid.
                    return valid;
                }
                if(uri != null && uri.getHost() != null) {
                    String host = uri.getHost();
                    if(host.equals("p.aliplus.com")) {
                        valid = true;
                    }else if((ARouterUtil.isInternalNativePageUrl(url))) {
                        valid = true;
                    }
                }else{
                    valid = false;
                }
            }
        }
        return valid;
    }

    @Override
    public RouterResult generateIntent(String url) {
        RouterResult routerResult = null;
        boolean valid = isValidURL(url);
        if (!valid) {
            // 有效的url才是我们所认为的协议
            return routerResult;
        }

        // A valid URL that matches no target still yields a non-null RouterResult, whose modelBean
        // and intent are not assigned here.
        routerResult = new RouterResult();
        ModelBean modelBean = new ModelBean();
        boolean hasMatched = matchUrl(url, modelBean);
        if (hasMatched) {
            routerResult.modelBean = modelBean;
            routerResult.intent = generateIntent(modelBean.uri, modelBean.type);
            if (!TextUtils.isEmpty(modelBean.config) && routerResult.intent != null) {
                routerResult.intent.putExtra("extraConfig", modelBean.config);
            }
        }
        return routerResult;
    }

    /**
     * Returns null for an empty URL or type. It also returns null for a non-ALINK type when
     * convertCbUrl gives nothing and the type is neither RN nor H5.
     */
    public static Intent generateIntent(String modelUrl, String modelType) {
        Intent intent = null;
        if(TextUtils.isEmpty(modelUrl) || TextUtils.isEmpty(modelType)) {
            return intent;
        }

        ALog.d(NAME, "ARouter navigate() end: " + modelUrl);

        if ("ALINK".equalsIgnoreCase(modelType)) {
            if (!modelUrl.startsWith("alink://") && !modelUrl.startsWith("http://") && !modelUrl.startsWith("https://")) {
                modelUrl = "alink://" + modelUrl;
            }
            Uri uri = Uri.parse(modelUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // Replaces the ACTION_VIEW set just above, so the intent goes out with the navigation
            // action and the parsed URI.
            intent.setAction("com.aliyun.alink.action.navigation");
            ARouterUtil.prepareIntentArguments(intent, modelUrl);
        } else {
            String ret = ARouterUtil.convertCbUrl(modelUrl);

            // A non-blank convertCbUrl result takes precedence over the RN and H5 handling. The
            // original modelUrl is still what prepareIntentArguments receives.
            if ((ret != null) && (ret.trim().length() > 0)) {
                Uri uri = Uri.parse(ret);
                intent = new Intent("com.aliyun.alink.action.navigation", uri);
                ARouterUtil.prepareIntentArguments(intent, modelUrl);
            } else if ("RN".equalsIgnoreCase(modelType)) {
                if (modelUrl.startsWith("http")) {
                    // For an https URL and bone key k, the scheme becomes reacts, then reacts_k,
                    // and .js is inserted before the query. An http URL becomes react_k the same
                    // way.
                    modelUrl = modelUrl.replaceFirst("http", "react");
                }
                if (!modelUrl.startsWith("react://") && !modelUrl.startsWith("reacts://")) {
                    modelUrl = "react://" + modelUrl;
                }
                if (ArouterConfig.config != null) {
                    if (modelUrl.startsWith("reacts")) {
                        modelUrl = modelUrl.replaceFirst("reacts",
                                "reacts_" + ArouterConfig.config.getBoneKey());
                    } else if (modelUrl.startsWith("react")) {
                        modelUrl = modelUrl.replaceFirst("react",
                                "react_" + ArouterConfig.config.getBoneKey());
                    }
                }
                int index = modelUrl.indexOf("?");
                if (index == -1) {
                    // A .js anywhere in the URL, even in the query, stops the suffix from being
                    // added. Otherwise it goes at the end, or just before the first question mark.
                    if (!modelUrl.contains(".js")) {
                        modelUrl = modelUrl + ".js";
                    }
                } else {
                    // 有其它参数
                    if (!modelUrl.contains(".js")) {
                        modelUrl = modelUrl.substring(0, index) + ".js" + modelUrl.substring(index);
                    }
                }

                Uri uri = Uri.parse(modelUrl);
                intent = new Intent("com.aliyun.alink.action.navigation", uri);
                ARouterUtil.prepareIntentArguments(intent, modelUrl);

            } else if ("H5".equalsIgnoreCase(modelType)) {
                Uri uri = Uri.parse(modelUrl);
                intent = new Intent("com.aliyun.alink.action.navigation.web", uri);
                ARouterUtil.prepareIntentArguments(intent, modelUrl);
            }
        }
        return intent;
    }

    /**
     * 根据URL匹配目标并填充modelBean
     *
     * @param inputUrl  输入URL
     * @param modelBean 内存模型
     * @return 变换是否成功
     */
    public boolean matchUrl(String inputUrl, ModelBean modelBean) {
        // The model part of the URL selects the TargetManager entry, and jointUrl joins the
        // parameter part into modelBean. Config is copied even when joining fails, but the result
        // is then false.
        boolean matchUrl = false;
        String modelUrl = ARouterUtil.getModelFromUrl(inputUrl);
        if (!TextUtils.isEmpty(modelUrl)) {
            RouterBean routerBean = TargetManager.getTarget(modelUrl);
            String paramsUrl = ARouterUtil.getParamsFromUrl(inputUrl);
            if (routerBean != null) {
                boolean jointResult = ARouterUtil.jointUrl(routerBean, modelBean, paramsUrl);
                if (jointResult) {
                    matchUrl = true;
                }
                if (routerBean.config != null) {
                    modelBean.config = routerBean.config.toString();
                }
            }
        }
        return matchUrl;
    }
}
