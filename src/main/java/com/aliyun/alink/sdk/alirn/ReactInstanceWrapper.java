/*
 * Builds a React Native instance on the calling thread, can pre-render its root view off-screen,
 * and tracks how far it has got in a state field. Builder.build first resolves a bundle file from
 * the cache or a download. It then creates a ReactInstanceManager, posts context creation to the
 * main thread, and blocks for up to 10 seconds until the context exists. On failure it returns
 * null and leaves errorCode, errorMessage and error on the builder. The caller then moves the
 * wrapper with onBizLoaded, checks it with isReady, and releases it with detachFromContext or
 * destroy.
 */
package com.aliyun.alink.sdk.alirn;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;
import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.NoneDevPackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.cxxbridge.UiThreadUtil;
import com.facebook.react.devsupport.NativeModuleCallExceptionHandlerProvider;
import com.facebook.react.shell.MainReactPackage;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class ReactInstanceWrapper {

    /**
     * Null once destroy has run. Until then it is the instance created by Builder.build.
     */
    ReactInstanceManager reactInstanceManager;
    /**
     * Set only by pre-rendering in build. Without pre-rendering it stays null, so isReady is
     * false.
     */
    ReactRootView rootView;
    /**
     * Shared with the ReactInstanceManager, so swapping its delegate changes error handling for
     * this live instance.
     */
    WrappedExceptionHandler exceptionHandler;
    WrapperState state = WrapperState.Initialized;
    /**
     * build passes the main module name here, and onBizLoaded never overwrites it.
     */
    String cacheKey = null;
    /**
     * Null until onBizLoaded succeeds.
     */
    String url = null;

    static Builder builder() {
        return new Builder();
    }

    private ReactInstanceWrapper(ReactInstanceManager reactInstanceManager, String cacheKey, WrappedExceptionHandler exceptionHandler) {
        this.reactInstanceManager = reactInstanceManager;
        this.cacheKey = cacheKey;
        this.exceptionHandler = exceptionHandler;
    }

    public WrapperState getState() {
        return state;
    }

    public ReactRootView getRootView() {
        return rootView;
    }

    public String getUrl() {
        return url;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * The delegate receives native-module exceptions. Setting it also makes
     * WrappedExceptionHandler report them to the page tracker instead of the preload tracker.
     */
    public void setCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        exceptionHandler.setDelegate(handler);
    }

    /**
     * Accepts the call only in BaseRendered, so a wrapper built without pre-rendering (BaseLoaded)
     * is refused. The cacheKey argument only feeds the URL; the field keeps its build-time value.
     */
    public void onBizLoaded(String cacheKey, String bizInfo, String initProperties) {
        if (WrapperState.BaseRendered != state) {
            RNLog.error("ReactInstanceManagerWrapper", "onBizLoaded: error state @ " + state);
            return;
        }

        if (TextUtils.isEmpty(cacheKey)) {
            RNLog.error("ReactInstanceManagerWrapper", "onBizLoaded: invalid cacheKey @ " + cacheKey);
            return;
        }

        this.state = WrapperState.BizLoaded;
        this.url = buildUrl(cacheKey, bizInfo, initProperties);
    }

    /**
     * Clears the exception delegate, pulls the root view out of its parent so it can be attached
     * again, and unhooks the hot-loader and bone-bridge callbacks. The instance manager itself
     * stays alive.
     */
    public void detachFromContext() {
        exceptionHandler.setDelegate(null);
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        if (reactInstanceManager != null) {
            ReactContext currentReactContext = reactInstanceManager.getCurrentReactContext();
            if (currentReactContext != null) {
                HotLoaderModule hotLoaderModule = currentReactContext.getNativeModule(HotLoaderModule.class);
                if (hotLoaderModule != null) {
                    hotLoaderModule.setHotLoadListener(null);
                }

                BoneBridge boneBridge = currentReactContext.getNativeModule(BoneBridge.class);
                if (boneBridge != null) {
                    boneBridge.setReloadHandler(null);
                }

                // In React Native, onHostPause moves the state to BEFORE_RESUME. A resumed
                // instance therefore falls through to the next check and gets onHostDestroy in the
                // same call.
                if (LifecycleState.RESUMED == reactInstanceManager.getLifecycleState()) {
                    reactInstanceManager.onHostPause();
                }

                if (LifecycleState.BEFORE_RESUME == reactInstanceManager.getLifecycleState()) {
                    reactInstanceManager.onHostDestroy();
                }
            }
        }
    }

    /**
     * Marking Destroyed first makes a repeated call return at once. The steps run in order:
     * detach, unmount, then destroy the manager. Nulling the manager makes isReactContextActive
     * false from then on.
     */
    public void destroy() {
        if (state == WrapperState.Destroyed) {
            return;
        }
        state = WrapperState.Destroyed;
        detachFromContext();
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }

        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }

    public boolean isReactContextActive() {
        boolean active = false;
        if (reactInstanceManager != null) {
            ReactContext currentReactContext = reactInstanceManager.getCurrentReactContext();
            if (currentReactContext != null) {
                active = currentReactContext.hasActiveCatalystInstance();
            }
        }
        return active;
    }

    /**
     * Appends each JSON argument as a sorted query string, starting with "?" or "&" depending on
     * whether one is already present. For example, "main" with bizInfo {"b":2,"a":1} and
     * initProperties {"x":"y"} gives "main?a=1&b=2&x=y". If both are empty or not JSON, cacheKey
     * comes back unchanged.
     */
    public static String buildUrl(String cacheKey, String bizInfo, String initProperties) {
        String bizInfoQuery = "", initPropQuery = "";

        if (!TextUtils.isEmpty(bizInfo)) {
            bizInfoQuery = toQueryString(bizInfo);
        }

        if (!TextUtils.isEmpty(initProperties)) {
            initPropQuery = toQueryString(initProperties);
        }

        if (!TextUtils.isEmpty(bizInfoQuery) || !TextUtils.isEmpty(initPropQuery)) {
            if (!TextUtils.isEmpty(bizInfoQuery)) {
                cacheKey += cacheKey.contains("?") ? "&" + bizInfoQuery : "?" + bizInfoQuery;
            }

            if (!TextUtils.isEmpty(initPropQuery)) {
                cacheKey += cacheKey.contains("?") ? "&" + initPropQuery : "?" + initPropQuery;
            }
        }

        return cacheKey;
    }


    /**
     * All five conditions must hold. The last one rejects a rendered tree that holds a WebView
     * anywhere.
     */
    public boolean isReady() {
        return (WrapperState.BizLoaded == getState()
                && isReactContextActive()
                && !TextUtils.isEmpty(getUrl())
                && getRootView() != null
                && !containsWebView(getRootView()));
    }

    /**
     * Depth-first search that stops at the first WebView found at any depth.
     */
    static boolean containsWebView(ViewGroup viewGroup) {
        boolean re = false;
        int children = viewGroup.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof WebView) {
                re = true;
                break;
            } else if (child instanceof ViewGroup) {
                re = containsWebView((ViewGroup) child);
                if (re) {
                    break;
                }
            }
        }
        return re;
    }

    /**
     * Returns "" for an empty object or for text that fails to parse, because the exception is
     * only printed.
     */
    static String toQueryString(String str) {
        String re = "";
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.length() != 0) {
                Iterator keys = jsonObject.keys();
                // The TreeMap puts keys in sorted order, so the same object always gives the same
                // string. For example, {"b":2,"a":"x"} gives "a=x&b=2".
                SortedMap<String, String> sortedMap = new TreeMap<String, String>();
                StringBuilder buffer = new StringBuilder();

                while (keys.hasNext()) {
                    Object next = keys.next();
                    // Nested objects and arrays become their JSON text through toString.
                    sortedMap.put((String) next, jsonObject.get((String) next).toString());
                }

                boolean first = true;
                for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
                    if (first) {
                        first = false;
                    } else {
                        buffer.append("&");
                    }
                    buffer.append(entry.getKey()).append("=").append(entry.getValue());
                }

                re = buffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Collects settings, then build does the blocking work. Failure details stay in the public
     * error fields for the caller to read after a null result.
     */
    static class Builder {
        Application application;
        String bundleName;
        String mainModuleName;
        BizPackageHolder bizPackageHolder;
        CacheHolder cacheHolder;
        boolean preRenderEnabled;
        LaunchOptionsFactory launchOptionsFactory;

        /**
         * Codes set here: 1 no network, 2 download threw, 3 timeout, 4 context not active, 10 root
         * view setup threw. Paths that set none leave 0.
         */
        int errorCode;
        /**
         * Set only for code 1.
         */
        String errorMessage;
        Exception error;

        /**
         * Bound to the main looper, so posted work runs on the UI thread whatever thread built
         * this object.
         */
        Handler mainHandler;

        public Builder() {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleName(String bundleName) {
            this.bundleName = bundleName;
            return this;
        }

        public Builder setMainModuleName(String mainModuleName) {
            this.mainModuleName = mainModuleName;
            return this;
        }

        public Builder setBizPackageHolder(BizPackageHolder bizPackageHolder) {
            this.bizPackageHolder = bizPackageHolder;
            return this;
        }

        public Builder setCacheHolder(CacheHolder cacheHolder) {
            this.cacheHolder = cacheHolder;
            return this;
        }

        public Builder setPreRenderEnabled(boolean preRenderEnabled) {
            this.preRenderEnabled = preRenderEnabled;
            return this;
        }

        public Builder setLaunchOptionsFactory(LaunchOptionsFactory launchOptionsFactory) {
            this.launchOptionsFactory = launchOptionsFactory;
            return this;
        }

        /**
         * Blocks its calling thread while the main thread creates the context, so the caller must
         * not be the main thread's own queue. Returns a BaseLoaded wrapper, or a BaseRendered one
         * when pre-rendering is on, or null.
         */
        public ReactInstanceWrapper build() {
            RNLog.info("ReactInstanceManagerWrapper.Builder", "build Start");

            ReactInstanceWrapper re = null;

            // The singleton tracker is reset, so each build starts a fresh timing record.
            PerfTracker perfTracker = PerfTracker.getInstance();
            perfTracker.reset();
            perfTracker.putProperty("runtimeVersion", "2.0.0");
            perfTracker.putProperty("jsBundle", bundleName);
            perfTracker.putProperty("cdnEnv", RNGlobalConfig.pluginEnv);
            perfTracker.putProperty("boneKey", String.valueOf(RNGlobalConfig.boneKey));
            perfTracker.recordTime("begin");

            RNLog.info("ReactInstanceManagerWrapper.Builder", "getDownloadedBundleFile Start");
            perfTracker.recordTime("download");
            String bundleFile = resolveBundleFile();
            RNLog.info("ReactInstanceManagerWrapper.Builder", "getDownloadedBundleFile End:" + bundleFile);

            // An invalid bundle path skips everything and returns null. The reason is already on
            // the builder from resolveBundleFile.
            if (RNUtils.isFileValid(bundleFile)) {
                // One handler is installed on the instance and as the process-wide default.
                // getLastException can then explain a context that died during load.
                final WrappedExceptionHandler wrappedExceptionHandler = new WrappedExceptionHandler();

                ReactInstanceManager.Builder builder = ReactInstanceManager.builder();
                builder.setApplication(application)
                        .setUseDeveloperSupport(false)
                        .setJSBundleFile(bundleFile)
                        .setJSMainModuleName(mainModuleName)
                        .setNativeModuleCallExceptionHandler(wrappedExceptionHandler)
                        .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

                // Every instance built here replaces this process-wide default, so the most recent
                // build's handler is the one in place.
                NativeModuleCallExceptionHandlerProvider.setDefaultNativeModuleCallExceptionHandler(wrappedExceptionHandler);

                builder.addPackage(new MainReactPackage());
                builder.addPackage(new ALinkCorePackage());
                builder.addPackage(new NoneDevPackage());

                // A missing holder is replaced by a default one, which is also stored back on the
                // builder.
                if (null == bizPackageHolder) {
                    bizPackageHolder = new BizPackageHolder();
                }
                builder.addPackage(bizPackageHolder.getBizPackage());

                RNLog.info("ReactInstanceManagerWrapper.Builder", "create ReactInstanceManager");
                final ReactInstanceManager readyReactInstanceManger = builder.build();
                final SimpleSettableFuture<ReactInstanceManager> future = new SimpleSettableFuture<>();

                // The listener is added before creation is posted, so the initialization event
                // cannot be missed. It removes itself and completes the future once.
                readyReactInstanceManger.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                    @Override
                    public void onReactContextInitialized(ReactContext context) {
                        readyReactInstanceManger.removeReactInstanceEventListener(this);
                        future.set(readyReactInstanceManger);
                    }
                });

                PerfTracker.getInstance().recordTime("waitingUIThreadToLoad");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RNLog.info("ReactInstanceManagerWrapper.Builder", "createReactContextInBackground Start");
                        PerfTracker.getInstance().recordTime("load");
                        readyReactInstanceManger.createReactContextInBackground();
                    }
                });

                RNLog.info("ReactInstanceManagerWrapper.Builder", "get ReactInstanceManager Start");
                ReactInstanceManager reactInstanceManager = null;
                try {
                    // An interruption or execution failure leaves errorCode unchanged. Only a
                    // timeout sets 3.
                    reactInstanceManager = future.get(10, TimeUnit.SECONDS);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (ExecutionException e2) {
                    e2.printStackTrace();
                } catch (TimeoutException e3) {
                    e3.printStackTrace();
                    errorCode = 3;
                    error = e3;
                }
                RNLog.info("ReactInstanceManagerWrapper.Builder", "get ReactInstanceManager End");

                // A manager that never delivered a context is torn down on the UI thread so it
                // does not leak.
                if (null == reactInstanceManager) {
                    RNLog.error("ReactInstanceManagerWrapper.Builder", "readyReactInstanceManger = " + reactInstanceManager);
                    destroyOnUiThread(readyReactInstanceManger, null);
                } else {
                    ReactContext readyReactContext = reactInstanceManager.getCurrentReactContext();
                    // The context can exist yet already have a dead catalyst instance, for example
                    // after a JS error during load. That case reports 4 with the handler's last
                    // exception.
                    if (null != readyReactContext
                            && readyReactContext.hasActiveCatalystInstance()) {
                        ReactInstanceWrapper newReactInstanceWrapper = new ReactInstanceWrapper(reactInstanceManager, mainModuleName, wrappedExceptionHandler);
                        newReactInstanceWrapper.state = WrapperState.BaseLoaded;

                        if (preRenderEnabled) {
                            boolean waitBoneReady = false;

                            RNLog.info("ReactInstanceManagerWrapper.Builder", "pre render start");
                            ReactRootView rootView = null;

                            // Measuring exactly at screen size gives the off-screen view real
                            // dimensions to lay out against before it is attached. rootView is
                            // null only if the constructor throws. If measuring throws, errorCode
                            // 10 is still set and the build goes on with the view.
                            try {
                                rootView = new ReactRootView(application);
                                DisplayMetrics metrics = application.getResources().getDisplayMetrics();
                                int screenWidth = metrics.widthPixels;
                                int screenHeight = metrics.heightPixels;
                                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
                                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY);
                                rootView.measure(widthMeasureSpec, heightMeasureSpec);
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorCode = 10;
                                error = e;
                            }

                            if (null == rootView) {
                                RNLog.error("ReactInstanceManagerWrapper.Builder", "failed to create ReactRootView");
                                destroyOnUiThread(readyReactInstanceManger, null);
                                return null;
                            }

                            RNLog.info("ReactInstanceManagerWrapper.Builder", "ReactRootView created");
                            if (launchOptionsFactory == null) {
                                launchOptionsFactory = new DefaultLaunchOptionsFactory();
                            }
                            final Bundle launchOptions = launchOptionsFactory.create();
                            final String moduleName = mainModuleName;
                            final ReactRootView finalRootView = rootView;
                            PerfTracker.getInstance().recordTime("waitingUIThreadToRender");
                            // Starting the app must run on the UI thread. This thread then waits
                            // for the JS side to signal readiness through the tracker module.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finalRootView.startReactApplication(readyReactInstanceManger, moduleName, launchOptions);
                                    PerfTracker.getInstance().recordTime("render");
                                    RNLog.info("ReactInstanceManagerWrapper.Builder", "startReactApplication");
                                }
                            });

                            RNLog.info("ReactInstanceManagerWrapper.Builder", "wait BoneWillRender");
                            PerformanceTrackerModule module = readyReactContext.getNativeModule(PerformanceTrackerModule.class);
                            // without the tracker module there is nothing to wait for
                            if (null != module) {
                                try {
                                    // Blocks until the tracker module signals readiness. A timeout
                                    // reports 3, and any failure tears down both the view and the
                                    // manager.
                                    module.waitBoneReady();
                                    RNLog.info("ReactInstanceManagerWrapper.Builder", "received BoneWillRender");
                                    waitBoneReady = true;
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                } catch (ExecutionException e2) {
                                    e2.printStackTrace();
                                } catch (TimeoutException e3) {
                                    e3.printStackTrace();
                                    errorCode = 3;
                                    error = e3;
                                }

                                if (!waitBoneReady) {
                                    RNLog.error("ReactInstanceManagerWrapper.Builder", "failed to receive BoneWillRender");
                                    destroyOnUiThread(readyReactInstanceManger, finalRootView);
                                    return null;
                                }
                            }

                            // Reached only when the view exists and the readiness wait either
                            // succeeded or had no module to wait on.
                            newReactInstanceWrapper.rootView = rootView;
                            newReactInstanceWrapper.state = WrapperState.BaseRendered;
                            RNLog.info("ReactInstanceManagerWrapper.Builder", "pre render end");
                        }
                        RNLog.info("ReactInstanceManagerWrapper.Builder", "build End");
                        re = newReactInstanceWrapper;
                    } else {
                        RNLog.error("ReactInstanceManagerWrapper.Builder", "readyReactInstanceManger has been destroyed" + readyReactInstanceManger);

                        errorCode = 4;
                        error = wrappedExceptionHandler.getLastException();
                        destroyOnUiThread(readyReactInstanceManger, null);
                    }
                }
            }
            return re;
        }

        /**
         * Unmounts before destroying, and does both on the UI thread where React Native teardown
         * has to happen.
         */
        private void destroyOnUiThread(final ReactInstanceManager manager, final ReactRootView view) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.unmountReactApplication();
                    }
                    manager.destroy();
                }
            });
        }

        /**
         * Tries the cache first and downloads only when the cached path is invalid. With no
         * network it sets code 1 and a user-facing message. A download that throws sets code 2.
         * The result can be "" or an invalid path, which build checks. cacheHolder must be
         * non-null, because getCache is called without a check.
         */
        String resolveBundleFile() {
            String newBundleFile = "";
            Cache cache = cacheHolder.getCache();
            if (cache != null) {
                newBundleFile = cache.getCacheFile(application, bundleName);
            }

            if (!RNUtils.isFileValid(newBundleFile)) {
                if (!RNUtils.isNetworkAvailable(application)) {
                    errorCode = 1;
                    errorMessage = "请开启网络再重试";
                } else {
                    CacheDownloader downloader = CacheDownloader.getInstance(application);
                    try {
                        newBundleFile = downloader.getFilePath(application, bundleName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = 2;
                        error = e;
                    }
                }
            }
            return newBundleFile;
        }
    }
}
