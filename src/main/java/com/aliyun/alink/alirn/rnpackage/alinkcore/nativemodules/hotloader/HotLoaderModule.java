/*
 * Native module registered as "HotLoader" that loads a JavaScript bundle file into the running
 * catalyst instance on a single background thread. loadBundle validates its options, replies at
 * once with "start loading", and hands the URL to loadComponent. The queued task first asks the
 * CacheHolder's cache for a file, falls back to CacheDownloader when the network is available, and
 * then runs the file through JSBundleLoader. An optional ResultCallback is told the start through
 * postSuccess and the outcome through postFailure. hitCache, buildTime and bundleUrl record the
 * latest load for the getters, and initialize must run before loadComponent because it creates the
 * executor.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.sdk.alirn.CacheDownloader;
import com.aliyun.alink.sdk.alirn.CallbackPoster;
import com.aliyun.alink.sdk.alirn.PerfTracker;
import com.aliyun.alink.sdk.alirn.RNLog;
import com.aliyun.alink.sdk.alirn.RNUtils;
import com.aliyun.alink.sdk.alirn.ResultCallback;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;

import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HotLoaderModule extends ReactContextBaseJavaModule {

    /**
     * Created in initialize and shut down in onCatalystInstanceDestroy; it must exist before
     * loadComponent queues a task.
     */
    ThreadPoolExecutor executor;
    CacheHolder cacheHolder;
    /**
     * Read by the task when it runs, not when it is queued, so the listener in place at run time
     * is the one notified.
     */
    ResultCallback hotLoadListener;
    CallbackPoster notifier;
    /**
     * hitCache and buildTime are written by the load task; bundleUrl is written by the caller when
     * the task is queued.
     */
    boolean hitCache;
    String buildTime;
    String bundleUrl;

    public HotLoaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.cacheHolder = RNGlobalConfig.getCacheHolder();
        this.notifier = new CallbackPoster();
        this.hitCache = false;
        this.buildTime = "";
        this.bundleUrl = "";
    }

    @Override
    public String getName() {
        return "HotLoader";
    }

    @Override
    public void initialize() {
        super.initialize();
        // Core and maximum size are both 1 with an unbounded queue, so one worker runs loads in
        // submission order while others wait.
        this.executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        executor.shutdown();
    }

    /**
     * Each failed check replies {result: "failed", message}. On success the reply is sent before
     * loading starts, so the JavaScript callback never learns the load outcome.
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
        // Because the listener is read at run time, clearing it here also silences any loads a
        // native caller has already queued.
        setHotLoadListener(null);
        loadComponent(bundleUrl);
    }

    public void setHotLoadListener(ResultCallback hotLoadListener) {
        this.hotLoadListener = hotLoadListener;
    }

    /**
     * Returns without queueing when there is no context or no active catalyst instance; no
     * listener is notified in that case.
     */
    public void loadComponent(final String bundleUrl) {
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

                if (null != hotLoadListener) {

                    // postSuccess here only signals the start of a load and carries the URL.
                    notifier.postSuccess(hotLoadListener, bundleUrl);
                }

                String file = null;
                String error = null;
                Exception exception = null;
                try {
                    PerfTracker.getInstance().recordTime("download");

                    file = HotLoaderModule.getCachedFilePath(context, bundleUrl, holder);
                    // hitCache is true only when the cache yields a path that passes
                    // RNUtils.isFileValid.
                    hitCache = !TextUtils.isEmpty(file);

                    // A download is attempted only on a cache miss with the network available;
                    // without a network, error becomes "no_network" and file stays empty.
                    if (TextUtils.isEmpty(file)) {
                        RNLog.info("HotLoader", "getDownloadedFilePath: check network ");
                        boolean isNetAvailable = RNUtils.isNetworkAvailable(context);
                        if (!isNetAvailable) {
                            error = "no_network";
                        } else {
                            RNLog.info("HotLoader", "getDownloadedFilePath: before download ");
                            CacheDownloader downloader = CacheDownloader.getInstance(context);
                            file = downloader.getFilePath(context, bundleUrl);
                            RNLog.info("HotLoader", "getDownloadedFilePath: after download : " + file);
                        }
                    }
                    PerfTracker.getInstance().recordTime("load");
                } catch (Exception e) {
                    // no file is known when fetching it failed
                    file = null;
                    exception = e;
                }

                if (null == exception) {
                    try {
                        // For a cache miss with no network, no script is loaded, and
                        // postFailure(listener, url, "no_network", null) follows. An empty
                        // download leaves error null, and a loaded file gives "success".
                        if ( !TextUtils.isEmpty(file)) {
                            JSBundleLoader.createFileLoader(file).loadScript(instance);
                            error = "success";
                        }

                        // The render time is recorded even when no file was loaded.
                        PerfTracker.getInstance().recordTime("render");
                    } catch (Exception e) {
                        exception = e;
                    }
                }

                // Any exception from the fetch step or from loadScript replaces the error with
                // "other".
                if (null != exception) {
                    error = "other";

                    RNLog.error("HotLoader", "load bundle file failed:" + exception.getMessage());
                    exception.printStackTrace();
                }

                // The outcome always goes through postFailure, including the "success" case.
                if (null != hotLoadListener) {
                    notifier.postFailure(hotLoadListener, bundleUrl, error, exception);
                }

                RNLog.info("HotLoader", "onBundleLoadCompleted");
                // Runs after the listener is notified; yields "" when file is null or invalid.
                buildTime = HotLoaderModule.readBuildTime(context, file);
            }
        };

        executor.execute(loadTask);
    }

    /**
     * Returns the cache's path, or "" when RNUtils.isFileValid rejects it; a null cache leaves the
     * path "" before that check.
     */
    public static String getCachedFilePath(Context context, String bundleUrl, CacheHolder cacheHolder) {
        RNLog.info("HotLoader", "getCachedFilePath");

        String cacheFile = "";
        RNLog.info("HotLoader", "getCachedFilePath:get from cache");
        Cache cache = cacheHolder.getCache();
        if (null != cache) {
            cacheFile = cache.getCacheFile(context, bundleUrl);
        }
        RNLog.info("HotLoader", "getCachedFilePath: file path from cache : " + cacheFile);

        if (!RNUtils.isFileValid(cacheFile)) {
            return "";
        }

        return cacheFile;
    }

    /**
     * Scans backwards from the end of the file for a '/' byte and returns the rest of that line.
     * Files shorter than 10 bytes, or ones rejected by isFileValid, yield "". For a file ending in
     * "//build-42" the scan stops at the last slash and returns "build-42".
     */
    public static String readBuildTime(Context context, String f) {

        String ret = "";
        if (!RNUtils.isFileValid(f)) {
            return ret;
        }

        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(f, "r");
            int total = (int) rf.length();

            if (total < 10) {
                return ret;
            }
            // Each step reads the two bytes at pos and pos+1; only on the first step can a match
            // lie in the second byte, in which case the result starts at that slash.
            int pos = total - 2;
            for (; pos > 0; pos--) {
                rf.seek(pos);
                byte b1 = rf.readByte();
                byte b2 = rf.readByte();
                if (0x2f == b1 || 0x2F == b1 || 0x2f == b2 || 0x2F == b2) { // "/"
                    break;
                }
            }
            // If no slash is found, the loop ends at pos 0 and the first line is read from byte 1.
            rf.seek(pos + 1);
            ret = rf.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != rf) {
                try {
                    rf.close();
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * Reflects the latest task that reached the cache lookup, even while its load is still
     * running.
     */
    public boolean isHitCache() {
        return hitCache;
    }

    /**
     * Stays "" until the first load task finishes.
     */
    public String getBuildTime() {
        return buildTime;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }
}
