/*
 * Stands in for the IoT app platform's page router component, which no registry serves: a URL
 * (scheme://host/path) goes to the handler registered for it; any other URL is opened by an
 * ACTION_VIEW intent when some activity takes it.
 */
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Router {

    public interface IUrlHandler {
        void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int reqCode);
    }

    private static final Router instance = new Router();

    private final Map<String, IUrlHandler> handlers = new ConcurrentHashMap<>();

    public static Router getInstance() {
        return instance;
    }

    public void registerModuleUrlHandler(List<String> urls, IUrlHandler handler) {
        for (String url : urls) {
            handlers.put(moduleOf(url), handler);
        }
    }

    public boolean toUrl(Context context, String url, Bundle bundle) {
        return open(context, url, bundle, false, -1);
    }

    public boolean toUrlForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        return open(activity, url, bundle, true, requestCode);
    }

    private boolean open(Context context, String url, Bundle bundle, boolean forResult, int requestCode) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        IUrlHandler handler = handlers.get(moduleOf(url));
        if (handler != null) {
            handler.onUrlHandle(context, url, bundle, forResult, requestCode);
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (forResult) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    private static String moduleOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
    }
}
