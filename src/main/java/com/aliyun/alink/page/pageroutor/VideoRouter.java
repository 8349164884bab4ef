/*
 * Sub-router for alink play_video links. It strips the fixed prefix to recover the media URL,
 * picks a video MIME type from the file extension, and returns an ACTION_VIEW intent with
 * FLAG_ACTIVITY_NEW_TASK so another app can play it. Its `ModelBean` is always type ALINK with pt
 * -1.
 */
package com.aliyun.alink.page.pageroutor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.alink.page.pageroutor.bean.ModelBean;
import com.aliyun.alink.page.pageroutor.bean.RouterResult;

public class VideoRouter implements ISubRouter {
    public static final String NAME = "VideoRouter";

    @Override
    public boolean isValidURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The prefix comparison is exact and case-sensitive.
        if (!url.startsWith("alink://p.aliplus.com/play_video?url=")) {
            return false;
        }
        return true;
    }

    @Override
    public RouterResult generateIntent(String url) {
        RouterResult result = new RouterResult();

        result.modelBean = buildModelBean(url);
        result.intent = generateIntent(result.modelBean.uri, result.modelBean.type);

        return result;
    }

    public Intent generateIntent(String url, String type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String realUrl = url.replace("alink://p.aliplus.com/play_video?url=", "");

        Intent intent = new Intent(Intent.ACTION_VIEW);


        // The URL must end with the extension, so "a.mp4?t=1" matches nothing and falls to the
        // null branch.
        if (realUrl.toLowerCase().endsWith(".mp4")) {
            intent.setDataAndType(Uri.parse(realUrl), "video/mp4");
        } else if (realUrl.toLowerCase().endsWith(".3gp")) {
            intent.setDataAndType(Uri.parse(realUrl), "video/3gp");
        } else if (realUrl.toLowerCase().endsWith(".mov")) {
            intent.setDataAndType(Uri.parse(realUrl), "video/mov");
        } else if (realUrl.toLowerCase().endsWith(".wmv")) {
            intent.setDataAndType(Uri.parse(realUrl), "video/wmv");
        } else {
            // Unsupported extensions give a null intent, while `generateIntent(String)` still
            // returns a result with its `modelBean` set.
            return null;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }


    private static ModelBean buildModelBean(String uri) {
        ModelBean bean = new ModelBean();

        bean.uri = uri;
        bean.type = "ALINK";
        bean.pt = -1;
        return bean;
    }

}
