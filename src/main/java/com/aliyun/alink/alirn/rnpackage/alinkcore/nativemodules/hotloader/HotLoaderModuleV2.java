/*
 * Second "HotLoader" module variant, which loads a bundle identified by both a plugin id and a
 * URL. loadBundle validates bundleUrl and pluginId, replies at once, and calls loadComponent
 * without a callback. loadComponent submits a task to the shared default ThreadPool. The task asks
 * the cache asynchronously for the file, blocks up to 30 seconds for the answer, and loads the
 * file into the catalyst instance. The cache is the only source, with no download fallback, and
 * the outcome goes to an optional LoadCallback.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.sdk.alirn.PerfTracker;
import com.aliyun.alink.sdk.alirn.RNLog;
import com.aliyun.alink.sdk.alirn.RNUtils;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;

import java.util.concurrent.TimeUnit;

public class HotLoaderModuleV2 extends ReactContextBaseJavaModule {

    /**
     * Invoked on the pool thread with "success", "failed" or "exception"; exp is non-null only in
     * the last case.
     */
    public interface LoadCallback {
        void onLoadFinished(String error, Exception exp);
    }

    CacheHolder cacheHolder;
    boolean hitCache;
    /**
     * Written on the caller thread when a load is queued, whereas hitCache is written by the task.
     */
    String bundleUrl;

    public HotLoaderModuleV2(ReactApplicationContext reactContext) {
        super(reactContext);
        this.cacheHolder = RNGlobalConfig.getCacheHolder();
        this.hitCache = false;
        this.bundleUrl = "";
    }

    @Override
    public String getName() {
        return "HotLoader";
    }

    /**
     * No executor is owned here, since tasks go to the shared pool, so there is nothing to create
     * or shut down.
     */
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    /**
     * Checks run in order: bundleUrl presence, its type, pluginId presence, its type, context and
     * catalyst instance; the first failure is the one reported. Success is replied before loading,
     * and no LoadCallback is passed.
     */
    @ReactMethod
    public void loadBundle(ReadableMap options, Callback callback) {

        WritableMap writableMap = Arguments.createMap();

        if (!options.hasKey("bundleUrl")) {
            writableMap.putString("result", "failed");
            writableMap.putString("message", "need bundleUrl");
            callback.invoke(writableMap);
            return;
        }

        if (ReadableType.String != options.getType("bundleUrl")) {
            writableMap.putString("result", "failed");
            writableMap.putString("message", "bundleUrl must be String");
            callback.invoke(writableMap);
            return;
        }

        if (!options.hasKey("pluginId")) {
            writableMap.putString("result", "failed");
            writableMap.putString("message", "need pluginId");
            callback.invoke(writableMap);
            return;
        }

        if (ReadableType.String != options.getType("pluginId")) {
            writableMap.putString("result", "failed");
            writableMap.putString("message", "pluginId must be String");
            callback.invoke(writableMap);
            return;
        }

        ReactApplicationContext reactContext = getReactApplicationContext();
        if (null == reactContext) {
            writableMap.putString("result", "failed");
            writableMap.putString("message", "react context is null");
            callback.invoke(writableMap);
            return;
        }

        if (!reactContext.hasActiveCatalystInstance()) {
            writableMap.putString("result", "failed");
            writableMap.putString("message", "catalyst instance is not ready");
            callback.invoke(writableMap);
            return;
        }

        writableMap.putString("result", "success");
        writableMap.putString("message", "start loading");
        callback.invoke(writableMap);

        String bundleUrl = options.getString("bundleUrl");
        loadComponent(options.getString("pluginId"), bundleUrl, null);
    }

    /**
     * Returns without calling callback when there is no context or active catalyst instance.
     */
    public void loadComponent(final String pluginId, final String bundleUrl, final LoadCallback callback) {
        RNLog.info("HotLoader", "loadComponent, bundleUrl=" + bundleUrl);
        ReactApplicationContext reactContext = getReactApplicationContext();
        if (null == reactContext) {
            return;
        }
        if (!reactContext.hasActiveCatalystInstance()) {
            RNLog.error("HotLoader", "catalyst instance is destroyed");
            return;
        }
        this.bundleUrl = bundleUrl;
        final CatalystInstanceImpl instance = (CatalystInstanceImpl) reactContext.getCatalystInstance();
        final Context context = reactContext;
        final CacheHolder holder = this.cacheHolder;

        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                RNLog.info("HotLoader", "onBundleLoadStart");

                String file = null;
                String error = null;
                Exception exception = null;
                try {
                    PerfTracker.getInstance().recordTime("download");

                    RNLog.info("HotLoader", "getCachedFilePath:get from cache");
                    // The future turns the asynchronous cache reply into a blocking wait. If
                    // onFileReady is not called within 30 seconds, get throws TimeoutException and
                    // the outcome becomes "exception".
                    final SimpleSettableFuture<String> future = new SimpleSettableFuture<String>();
                    // A null cache from the holder throws here, and the catch reports that
                    // exception as "exception".
                    holder.getCache().getCacheFileAsync(context, pluginId, bundleUrl, new CacheCallback() {
                        @Override
                        public void onFileReady(String path) {
                            future.set(path);
                        }
                    });
                    file = future.get(30L, TimeUnit.SECONDS);
                    RNLog.info("HotLoader", "getCachedFilePath: file path from cache : " + file);
                    // Invalid paths are normalised to "" so that both hitCache and the branch
                    // below treat them as a cache miss.
                    if (!RNUtils.isFileValid(file)) {
                        file = "";
                    }
                    hitCache = !TextUtils.isEmpty(file);
                    PerfTracker.getInstance().recordTime("load");

                    // A cache path that fails the validity check becomes "", hitCache turns false,
                    // and the callback receives ("failed", null).
                    if (!TextUtils.isEmpty(file)) {
                        JSBundleLoader.createFileLoader(file).loadScript(instance);
                        error = "success";
                    } else {
                        error = "failed";
                    }
                } catch (Exception e) {
                    // Failures thrown by loadScript also end up here.
                    error = "exception";
                    exception = e;

                    RNLog.error("HotLoader", "load bundle file failed:" + e.getMessage());
                    e.printStackTrace();
                }

                RNLog.info("HotLoader", "onBundleLoadCompleted");
                // Runs on the pool thread, not the UI thread.
                if (null != callback) {
                    callback.onLoadFinished(error, exception);
                }
            }
        };

        // The shown code imposes no ordering between separate loads, as that is left to the shared
        // pool.
        ThreadPool.DefaultThreadPool.getInstance().submit(loadTask);
    }

    public boolean isHitCache() {
        return hitCache;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }
}
