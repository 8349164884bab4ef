/*
 * Maps app link URLs onto plugin URLs from a routing table loaded as JSON, then opens them through
 * the `Router` component. `updateRouterTable` and `singleRequest` merge config into two shared
 * maps: `routerIds` maps a route key to a plugin id, and `pluginUrls` maps a plugin id to a launch
 * URL. `toUrl` resolves a URL in two lookups (key to id, id to URL), re-appends the original query
 * and navigates. `setOriginInfo` parks one pending navigation on this singleton, and the next
 * `singleRequest` that has a stored context carries it out.
 */
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoneV2Router {
        /**
         * Pending navigation stored by `setOriginInfo` and used by `singleRequest`; `context` and
         * `extras` are cleared only after a pending URL resolves.
         */
        private Context context;
    private int requestCode;
    private Bundle extras;

    private BoneV2Router() {}

    /**
     * The holder class is initialised on first access, so the JVM creates the single instance
     * lazily and only once.
     */
    public static final BoneV2Router getInstance() {
        return InstanceHolder.instance;
    }
    static class InstanceHolder {
        private static final BoneV2Router instance = new BoneV2Router();
    }
    /**
     * A request code of -1 means no result is expected, so `navigateTo` uses the plain `toUrl`
     * path.
     */
    public boolean toUrl(Context context, String url) {
        return toUrl(context, url, -1);
    }
    public boolean toUrl(Context context, String url, int requestCode) {
        return toUrl(context, url, requestCode, null);
    }
    /**
     * Returns false without navigating when no route matches, which lets callers fall back to
     * another router.
     */
    public boolean toUrl(Context context, String url, int requestCode, Bundle extra) {
        String pluginUrl = resolveUrl(url);
        if (TextUtils.isEmpty(pluginUrl)) return false;
        return navigateTo(context, pluginUrl, requestCode, extra);
    }
    private boolean navigateTo(Context context, String pluginUrl, int requestCode, Bundle extra) {
        // Any request code other than -1 casts `context` to `Activity`, so result navigation
        // requires an Activity context.
        if (-1 != requestCode) {
            return Router.getInstance().toUrlForResult((Activity)context, pluginUrl, requestCode, extra);
        }
        return Router.getInstance().toUrl(context, pluginUrl, extra);
    }
    /**
     * Plugin id to launch URL. A later config with the same id overwrites the entry, and nothing
     * removes entries.
     */
    private Map<String, String> pluginUrls = new HashMap<>();
    public void updateRouterTable(String val) {
        // Parses with fastjson into `PluginConfigData`; a null result is ignored by
        // `applyPluginConfig`.
        PluginConfigData data =  JSON.parseObject(val, PluginConfigData.class);
        applyPluginConfig(data);
    }
    /**
     * Merges into the existing tables rather than replacing them, so routes from earlier configs
     * stay active.
     */
    void applyPluginConfig(PluginConfigData data) {
        if (null == data) return;
        for (Map.Entry<String, PluginConfigData.RouterItem> item : data.routers.entrySet()) {
            routerIds.put(item.getKey(), item.getValue().id);
        }
        Pattern urlp = Pattern.compile("^\\{(.*?)\\}.*$");
        for (PluginConfigData.Plugin plugin : data.appConf.plugins) {
            String pluginUrl = plugin.pkg.url;
            Matcher um = urlp.matcher(plugin.pkg.url);
            if (um.find()) {
                String key = um.group(1);
                String prefix = data.hosts.get(key);
                pluginUrl = plugin.pkg.url.replace("{"+key+"}", prefix);
            }
            // RN plugins are opened through a fixed react page that receives the bundle url and plugin id.
            if ("bone-alink-rn".equals(plugin.runtime)) {
                // Both values are URL-encoded so their own `?` and `&` do not split the outer
                // query; `appendQuery` later unwraps this form.
                pluginUrl = "https://app.example/page/react?url=" + URLEncoder.encode(pluginUrl) +
                        "&code=" + URLEncoder.encode(plugin.id);
            }
            pluginUrls.put(plugin.id, pluginUrl);
        }
    }
    private String resolveUrl(String originUrl) {
        if (originUrl.startsWith("link://plugin/")) originUrl = originUrl.replace("link://plugin/", "");

        String model = ARouterUtil.getModelFromUrl(originUrl);
        Pair<String, String> split = splitUrl(originUrl);
        if (null == split) return null;
        // The model from `ARouterUtil` wins; the host-and-path part is the key only when no model
        // is found.
        String key = TextUtils.isEmpty(model) ? split.first : model;
        String queries = split.second;
        String routeId = routerIds.get(key);
        if (TextUtils.isEmpty(routeId)) return null;

        String fullUrl = pluginUrls.get(routeId);
        // A route id with no plugin URL yields null, which `toUrl` turns into false.
        fullUrl = TextUtils.isEmpty(fullUrl) ? null : appendQuery(fullUrl, queries);

        return fullUrl;
    }

    /**
     * Computes the same key `resolveUrl` would use, without any table lookup; returns null only
     * when `splitUrl` fails.
     */
    String getRouteKey(String originUrl) {
        if (originUrl.startsWith("link://plugin/")) originUrl = originUrl.replace("link://plugin/", "");

        String model = ARouterUtil.getModelFromUrl(originUrl);
        Pair<String, String> split = splitUrl(originUrl);
        if (null == split) {
            model = null;
        } else {
            model = TextUtils.isEmpty(model) ? split.first : model;
        }
        return model;
    }

    private Pair<String, String> splitUrl(String originUrl) {
        String hostPtn =  "(?:.*?://)?([^\\?^\\#]*)([\\?\\#]?.*)$";
        Pattern p = Pattern.compile(hostPtn);
        Matcher m = p.matcher(originUrl);
        if (m.find()) {
            String model = m.group(1);
            String queries = m.group(2);
            return new Pair<>(model, queries);
        }
        return null;
    }

    /**
     * Appends the caller's query to a plugin URL. For a wrapped react page URL it unwraps the
     * inner bundle URL and code, appends to the inner URL, and re-encodes the wrapper.
     */
    private  String appendQuery(String pluginUrl, String queries) {
        String reactUrl = "";
        String reactCode = "";
        if (pluginUrl.startsWith("https://app.example/page/react")) {
            reactUrl = "https://app.example/page/react";
            reactCode = Uri.parse(pluginUrl).getQueryParameter("code");
            pluginUrl = Uri.parse(pluginUrl).getQueryParameter("url");
        }
        if (!TextUtils.isEmpty(queries)) {
            pluginUrl = (pluginUrl.contains("?") && queries.startsWith("?")) ?
                    pluginUrl + queries.replace("?", "&") : pluginUrl + queries;
        }
        return TextUtils.isEmpty(reactUrl) ? pluginUrl :
                reactUrl + "?url=" + URLEncoder.encode(pluginUrl) + "&code="
                        + URLEncoder.encode(reactCode);
    }
    /**
     * Shape of the plugin config JSON, bound by public field name. Keys absent from the JSON keep
     * these non-null defaults. Only `routers`, `hosts` and `appConf.plugins` are read by the
     * router.
     */
    public static class PluginConfigData {
        public static class RouterItem {
            public String id;
        }
        public Map<String, String> hosts = new HashMap<>();
        public List<SDKData> SDKs = new ArrayList<>();
        public AppConf appConf = new AppConf();
        public Map<String, RouterItem> routers = new HashMap<>();

        public static class PackageData {
            public String sha256;
            public String md5;
            public String url;
            public String zipUrl;
            public String urlPrefix;
        }
        public static class SDKData {
            public String id;
            public String ver;
            public String runtime;
            public String base = "true";
            public PackageData pkg = new PackageData();
        }

        public static class Plugin {
            public String id;
            public String confId;
            public String runtime;
            public PackageData pkg = new PackageData();
            public String ver;
            public String sdkVer;
        }

        public static class AppConf {
            public String verId;
            public List<Plugin> plugins = new ArrayList<>();
        }
    }

    /**
     * Treats the argument as plugin config JSON, merges it, then retries the navigation parked by
     * `setOriginInfo`.
     */
    public void singleRequest(String url) {
        // json与javaBean转换
        if (null != context) {
            PluginConfigData bean = JSON.parseObject(url, PluginConfigData.class);
            applyPluginConfig(bean);

            // Resolves the stored origin URL against the table just merged, so a route added by
            // this config can be found.
            url = resolveUrl(originUrl);
            if (!TextUtils.isEmpty(url)) {
                navigateTo(context,url,requestCode,extras);
                // Clearing only on a successful resolve keeps the request pending, so a later
                // config can still satisfy it.
                context = null;
                extras = null;
            }
        }
    }

    private String originUrl = "";
    /**
     * Replaces any earlier pending navigation; only the latest one is kept.
     */
    public void setOriginInfo(Context context, final String url, int requestCode, Bundle extra) {
        this.originUrl = url;
        this.context = context;
        this.requestCode = requestCode;
        this.extras = extra;
    }


    /**
     * Route key (model or host+path) to plugin id; the first half of the two-step lookup in
     * `resolveUrl`.
     */
    private Map<String, String> routerIds = new HashMap<>();
}
