/*
 * Sub-router for URLs whose scheme belongs to a fixed set of external apps. These URLs are handed
 * to the system as ACTION_VIEW so another installed app can open them. Four private checkers each
 * parse the URL with `Uri` and compare its scheme case-insensitively. `isValidURL` accepts the URL
 * when any checker does.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.RouterResult;

public class SkipToAPPRouter implements ISubRouter {
    public static final String NAME = "SkipToAPPRouter";

    @Override
    public boolean isValidURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (isAlipayUrl(url) || isTaobaoUrl(url) ||
                isTmallUrl(url) || isAlijkUrl(url)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for URLs the checkers reject. Otherwise only the intent is set, and `modelBean`
     * stays unset.
     */
    @Override
    public RouterResult generateIntent(String url) {
        if(!isValidURL(url)){
            return null;
        }
        RouterResult result = new RouterResult();

        result.intent = generateIntent(url,"");

        return result;
    }

    /**
     * `type` is ignored and no scheme check is made, so this overload gives a VIEW intent for any
     * non-empty URL. FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity
     * context.
     */
    public Intent generateIntent(String url, String type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // alipay   alijk://    taobao   tmall
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Each checker returns false for an empty URL, a missing or different scheme, or any exception
     * while parsing. Because case is ignored, an upper-case spelling of the scheme also matches.
     */
    private boolean isAlijkUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("alijk".equalsIgnoreCase(scheme)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    private boolean isAlipayUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                // Two spellings of this scheme are accepted, with and without a trailing "s".
                if ("alipays".equalsIgnoreCase(scheme) || "alipay".equalsIgnoreCase(scheme)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }


    private boolean isTaobaoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("taobao".equalsIgnoreCase(scheme)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    private boolean isTmallUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("tmall".equalsIgnoreCase(scheme)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }
}
