/*
 * Wraps a pluggable Cache that delivers plugin data as raw strings through callbacks, and turns
 * those strings into JSON before passing them on to the caller's listener. The Cache in use is
 * whatever setCache last stored, or a fresh EmptyCache when none is set. Both async methods call
 * their listener exactly once for each callback they receive, from inside that callback. Empty
 * text or text that fails to parse reaches the listener as null.
 */
package com.aliyun.alink.alirn.cache;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.alirn.cache.modules.PluginDetail;
import com.aliyun.alink.sdk.alirn.EmptyCache;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheHolder {

    public interface PluginDetailListener {
        void onReady(PluginDetail detail);
    }

    public interface PluginConfigListener {
        void onReady(JSONObject config);
    }

    /**
     * Stays null until setCache is called, and passing null to setCache clears it again.
     */
    private Cache cache;

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    /**
     * Returns a new EmptyCache on each call while none is set, so nothing is shared between
     * calls in that case.
     */
    public Cache getCache() {
        // Falls back to a fresh default cache without storing it
        if (cache == null) {
            return new EmptyCache();
        }

        return cache;
    }

    /**
     * The listener is called without a null check, so callers must pass a non-null one.
     */
    public void getPluginDetailAsync(Context app, final String name, final PluginDetailListener listener) {
        getCache().getPluginDetailAsync(app, name, new CachePluginDetailCallback() {
            @Override
            public void onDetailReady(String detail) {
                if (TextUtils.isEmpty(detail)) {
                    listener.onReady(null);
                    return;
                }

                JSONObject jsonObject = null;

                // A malformed string leaves jsonObject null, so the listener still gets its single
                // call, with null instead of an exception.
                try {
                    jsonObject = new JSONObject(detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject == null) {
                    listener.onReady(null);
                } else {
                    PluginDetail pluginDetail = new PluginDetail();
                    // The name comes from the request argument, not from the JSON; optString gives
                    // an empty string for an absent key, so missing fields never become null.
                    pluginDetail.name = name;
                    pluginDetail.runtime = jsonObject.optString("runtime");
                    pluginDetail.version = jsonObject.optString("ver");
                    pluginDetail.sdkVersion = jsonObject.optString("sdkVer");
                    listener.onReady(pluginDetail);
                }
            }
        });
    }

    /**
     * configName is passed through to the cache unchanged, and a successful parse hands the
     * JSONObject itself to the listener.
     */
    public void getPluginConfigAsync(Context app, String name, String configName, final PluginConfigListener listener) {
        getCache().getPluginConfigAsync(app, name, configName, new CachePluginConfigCallback() {
            @Override
            public void onConfigReady(String config) {
                if (TextUtils.isEmpty(config)) {
                    listener.onReady(null);
                    return;
                }

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(config);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject == null) {
                    listener.onReady(null);
                } else {
                    listener.onReady(jsonObject);
                }
            }
        });
    }
}
