/*
 * Builds and owns a React Native runtime for one SDK bundle. The nested builder runs one blocking
 * pipeline. First it asks an SDKProvider for the SDK description, waiting up to 10 s. Then it gets
 * the bundle file through the cache, waiting up to 30 s, and creates a ReactInstanceManager whose
 * context is started on the main looper, waiting up to 10 s. Last, it waits for the BoneBootStrap
 * module to report the SDK loaded. A failure leaves errorCode and error on the builder and makes
 * build return null. Success yields a wrapper holding the SDK info, listener, manager and the
 * exception handler the manager uses.
 */
package com.aliyun.alink.sdk.alirn;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactoryHolder;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKCallback;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKInfo;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKProvider;
import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackageV2;
import com.aliyun.alink.alirn.rnpackage.alinkcore.NoneDevPackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.devsupport.NativeModuleCallExceptionHandlerProvider;
import com.facebook.react.shell.MainReactPackage;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ReactInstanceWrapper2 {
    SDKInfo sdkInfo;
    LoadListener listener;
    ReactInstanceManager instanceManager;
    /**
     * Installed as the manager's native-module exception handler at build time.
     * setExceptionHandler only swaps the delegate it forwards to, so the manager keeps the same
     * handler object.
     */
    WrappedExceptionHandler2 exceptionHandler;

    private ReactInstanceWrapper2(SDKInfo sdkInfo, LoadListener listener, ReactInstanceManager instanceManager, WrappedExceptionHandler2 exceptionHandler) {
        this.sdkInfo = sdkInfo;
        this.listener = listener;
        this.instanceManager = instanceManager;
        this.exceptionHandler = exceptionHandler;
    }

    public SDKInfo getSdkInfo() {
        return sdkInfo;
    }

    public ReactInstanceManager  getInstanceManager() {
        return instanceManager;
    }

    public void setExceptionHandler(NativeModuleCallExceptionHandler exceptionHandler) {
        this.exceptionHandler.setDelegate(exceptionHandler);
    }

    /**
     * Handlers are detached and the host lifecycle is wound down while the manager and its context
     * are still reachable. Only then is the manager destroyed and dropped. After that, isReady
     * returns false and a later destroy skips the manager step.
     */
    public void destroy() {
        detachHandlers();
        if (instanceManager != null) {
            instanceManager.destroy();
            instanceManager = null;
        }
    }

    /**
     * Ready means a current React context exists and its Catalyst instance is still active. A
     * destroyed or never-started manager reports false.
     */
    public boolean isReady() {
        if (instanceManager != null) {
            ReactContext context = instanceManager.getCurrentReactContext();
            if (context != null) {
                return context.hasActiveCatalystInstance();
            }
        }
        return false;
    }

    //版本前缀相同
    public boolean isSameMajorVersion(String targetSDKVersion) {
        // Compares only the text before the first dot, ignoring case. "2.3.1" against a loaded
        // "2.0.0" compares "2" with "2" and returns true, while "10.1" against "1.0" returns
        // false. An empty target or a missing SDK version gives false.
        boolean same = false;
        if (!TextUtils.isEmpty(targetSDKVersion)
                && sdkInfo != null
                && !TextUtils.isEmpty(sdkInfo.version)) {
            String baseMajorVersion = sdkInfo.version.split("\\.")[0];
            String targetMajorVersion = targetSDKVersion.split("\\.")[0];
            same = targetMajorVersion.equalsIgnoreCase(baseMajorVersion);
        }
        return same;
    }

    private void detachHandlers() {
        // 解除异常代理与重载回调，并结束宿主生命周期
        exceptionHandler.setDelegate(null);
        if (instanceManager != null) {
            ReactContext ctx = instanceManager.getCurrentReactContext();
            if (ctx != null) {
                // When the BoneBridge module is registered, its reload handler is cleared, so no
                // reload request reaches the party that installed it.
                BoneBridge bridge = ctx.getNativeModule(BoneBridge.class);
                if (bridge != null) {
                    bridge.setReloadHandler(null);
                }
                // A resumed host is paused first. If that leaves it in BEFORE_RESUME, the next
                // check destroys the host; a host that was never resumed is destroyed directly.
                if (LifecycleState.RESUMED == instanceManager.getLifecycleState()) {
                    instanceManager.onHostPause();
                }
                if (LifecycleState.BEFORE_RESUME == instanceManager.getLifecycleState()) {
                    instanceManager.onHostDestroy();
                }
            }
        }
    }

    /**
     * Package-private entry point; the factory's BuildTask calls all seven setters and then build
     * on a pool thread.
     */
    static ReactInstanceWrapperBuilder builder() {
        return new ReactInstanceWrapperBuilder();
    }

    static class ReactInstanceWrapperBuilder {
        Application application;
        String sdkVersion;
        SDKProvider sdkProvider;
        BizPackageHolder bizPackageHolder;
        CacheHolder cacheHolder;
        LaunchOptionsFactoryHolder launchOptionsFactoryHolder;
        LoadListener listener;

        /**
         * Failure outputs the caller reads after build returns null. errorCode is 5 for unusable
         * SDK info, 2 for a missing or empty bundle file, 3 for a timeout while waiting for the
         * context or the SDK load, and 4 for a context found inactive right after initialization.
         * Other failures, such as an interrupted wait, leave errorCode at 0.
         */
        Exception error;
        int errorCode;
        String errorMessage;
        /**
         * Main-looper handler used to start the React context and to destroy discarded managers on
         * the UI thread.
         */
        Handler mainHandler = new Handler(Looper.getMainLooper());

        ReactInstanceWrapperBuilder setApplication(Application application) {
            this.application = application;
            return this;
        }

        ReactInstanceWrapperBuilder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        ReactInstanceWrapperBuilder setSdkProvider(SDKProvider provider) {
            this.sdkProvider = provider;
            return this;
        }

        ReactInstanceWrapperBuilder setListener(LoadListener listener) {
            this.listener = listener;
            return this;
        }

        ReactInstanceWrapperBuilder setBizPackageHolder(BizPackageHolder holder) {
            this.bizPackageHolder = holder;
            return this;
        }

        ReactInstanceWrapperBuilder setCacheHolder(CacheHolder cacheHolder) {
            this.cacheHolder = cacheHolder;
            return this;
        }

        ReactInstanceWrapperBuilder setLaunchOptionsFactoryHolder(LaunchOptionsFactoryHolder holder) {
            this.launchOptionsFactoryHolder = holder;
            return this;
        }

        /**
         * Blocks the calling thread up to 10 seconds for the provider's callback; an empty version
         * asks the provider for its default SDK. Info without a version or url becomes null, and
         * so does a timeout or interruption. build treats null as errorCode 5.
         */
        private SDKInfo fetchSdkInfo(SDKProvider sdkProvider, String sdkVersion, PerfTracker tracker) {
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "getSDKInfo Start:" + sdkVersion);
            SimpleSettableFuture<SDKInfo> future = new SimpleSettableFuture<>();
            SDKInfo sdkInfo = null;
            if (TextUtils.isEmpty(sdkVersion)) {
                sdkProvider.getDefaultSDK(new SDKCallback() {
                    @Override
                    public void onSDKReady(SDKInfo sdkInfo) {
                        if (sdkInfo == null
                                || TextUtils.isEmpty(sdkInfo.version)
                                || TextUtils.isEmpty(sdkInfo.url)) {
                            future.set(null);
                            return;
                        }
                        future.set(sdkInfo);
                    }
                });
            } else {
                sdkProvider.getSDK(sdkVersion, new SDKCallback() {
                    @Override
                    public void onSDKReady(SDKInfo sdkInfo) {
                        if (sdkInfo == null
                                || TextUtils.isEmpty(sdkInfo.version)
                                || TextUtils.isEmpty(sdkInfo.url)) {
                            future.set(null);
                            return;
                        }
                        future.set(sdkInfo);
                    }
                });
            }
            try {
                sdkInfo = future.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "getSDKInfo End:" + (sdkInfo == null ? "null" : sdkInfo.version + "||" + sdkInfo.url));
            return sdkInfo;
        }

        /**
         * Asks the cache for a local copy of the bundle, keyed by the SDK id and url, and waits at
         * most 30 seconds. A timeout returns null, which build rejects through isFileValid with
         * errorCode 2.
         */
        private String downloadBundle(SDKInfo sdkInfo) {
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "getDownloadedBundleFile Start");
            SimpleSettableFuture<String> future = new SimpleSettableFuture<>();
            cacheHolder.getCache().getCacheFileAsync(application, sdkInfo.id, sdkInfo.url, new CacheCallback() {
                @Override
                public void onFileReady(String s) {
                    future.set(s);
                }
            });
            String bundlePath = null;
            try {
                bundlePath = future.get(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "getDownloadedBundleFile End:" + bundlePath);
            return bundlePath;
        }

        /**
         * The manager runs without developer support, loads the downloaded file and starts in
         * BEFORE_RESUME. The shared exception handler serves both as its own native-call handler
         * and as the process-wide default set below.
         */
        private ReactInstanceManager createInstanceManager(SDKInfo sdkInfo, String bundlePath, BizPackageHolder bizPackageHolder, WrappedExceptionHandler2 exceptionHandler) {
            ReactInstanceManager.Builder instanceManagerBuilder = ReactInstanceManager.builder();
            instanceManagerBuilder.setApplication(application)
                    .setUseDeveloperSupport(false)
                    .setJSBundleFile(bundlePath)
                    .setJSMainModuleName(sdkInfo.entryName)
                    .setNativeModuleCallExceptionHandler(exceptionHandler)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
            NativeModuleCallExceptionHandlerProvider.setDefaultNativeModuleCallExceptionHandler(exceptionHandler);
            instanceManagerBuilder.addPackage(new MainReactPackage());
            instanceManagerBuilder.addPackage(new ALinkCorePackageV2());
            instanceManagerBuilder.addPackage(new NoneDevPackage());
            // A null holder is replaced by a fresh BizPackageHolder, so a business package is
            // always added.
            BizPackageHolder usePackageHolder = bizPackageHolder == null ? new BizPackageHolder() : bizPackageHolder;
            instanceManagerBuilder.addPackage(usePackageHolder.getBizPackage());
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "create ReactInstanceManager");
            ReactInstanceManager instanceManager = instanceManagerBuilder.build();
            final SimpleSettableFuture<ReactInstanceManager> future = new SimpleSettableFuture<ReactInstanceManager>();
            // The listener is registered before the context is started, so the initialization
            // event cannot be missed. It removes itself after the first event and completes the
            // future.
            instanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    instanceManager.removeReactInstanceEventListener(this);
                    future.set(instanceManager);
                }
            });
            // createReactContextInBackground is invoked on the main looper while this thread
            // blocks on the future below. Calling build on the main thread would therefore stall
            // until the 10-second timeout.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "createReactContextInBackground Start");
                    PerfTracker.getSharedInstance().recordTime("load");
                    instanceManager.createReactContextInBackground();
                }
            });
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "get ReactInstanceManager Start");
            ReactInstanceManager readyReactInstanceManger = null;
            try {
                readyReactInstanceManger = future.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
                errorCode = 3;
                error = e;
            }
            // Any failed wait, not only a timeout, leaves a half-built manager, which is destroyed
            // on the main thread.
            if (readyReactInstanceManger == null) {
                destroyOnMain(instanceManager);
            }
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "get ReactInstanceManager End: readyReactInstanceManger = " + readyReactInstanceManger);
            return readyReactInstanceManger;
        }

        private void destroyOnMain(final ReactInstanceManager manager) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    manager.destroy();
                }
            });
        }

        /**
         * Returns true only after the BoneBootStrap module's wait returns normally. If the module
         * is absent, the result is false and errorCode is untouched; a timeout sets errorCode 3.
         */
        private boolean waitSdkLoaded(ReactContext reactContext) {
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "wait onSDKLoadCompleted Start");
            boolean ready = false;
            BoneBootStrap bridge = reactContext.getNativeModule(BoneBootStrap.class);
            if (bridge != null) {
                try {
                    bridge.waitSDKLoadCompletedReady();
                    RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "received onSDKLoadCompleted");
                    ready = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    errorCode = 3;
                    error = e;
                }
            }
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "wait onSDKLoadCompleted End:" + ready);
            return ready;
        }

        /**
         * Each step runs only if the previous one succeeded, and a PerfTracker timestamp is
         * recorded before it. Every path that discards a built manager destroys it on the main
         * thread. Returns the wrapper on success, or null with the failure fields set as far as
         * the failing step assigns them.
         */
        public ReactInstanceWrapper2 build() {
            RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "build Start");
            PerfTracker tracker = PerfTracker.getSharedInstance();
            // Resets the shared tracker so timings and properties from an earlier build do not mix
            // into this build's load report.
            tracker.reset();
            tracker.putProperty("runtimeVersion", "2.0.0");
            tracker.putProperty("cdnEnv", RNGlobalConfig.pluginEnv);
            tracker.recordTime("begin");
            ReactInstanceWrapper2 instanceWrapper = null;
            SDKInfo sdkInfo = fetchSdkInfo(sdkProvider, sdkVersion, tracker);
            // All four fields are needed later: id and url to fetch the bundle, and entryName as
            // the JS main module.
            if (sdkInfo == null || TextUtils.isEmpty(sdkInfo.id) || TextUtils.isEmpty(sdkInfo.version) || TextUtils.isEmpty(sdkInfo.entryName) || TextUtils.isEmpty(sdkInfo.url)) {
                errorCode = 5;
            } else {
                tracker.putProperty("jsBundle", sdkInfo.url);
                tracker.recordTime("download");
                String bundlePath = downloadBundle(sdkInfo);
                if (!RNUtils.isFileValid(bundlePath)) {
                    errorCode = 2;
                } else {
                    PerfTracker.getSharedInstance().recordTime("waitingUIThreadToLoad");
                    WrappedExceptionHandler2 exceptionHandler = new WrappedExceptionHandler2();
                    ReactInstanceManager readyReactInstanceManger = createInstanceManager(sdkInfo, bundlePath, bizPackageHolder, exceptionHandler);
                    if (readyReactInstanceManger == null) {
                        RNLog.error("ReactInstanceManagerWrapper.BuilderV2", "readyReactInstanceManger = null");
                    } else {
                        ReactContext ctx = readyReactInstanceManger.getCurrentReactContext();
                        // A manager can report its context initialized yet have no active Catalyst
                        // instance when checked here. The reported cause is then the last
                        // exception the shared handler captured, or null if there was none.
                        if (ctx == null || !ctx.hasActiveCatalystInstance()) {
                            RNLog.error("ReactInstanceManagerWrapper.BuilderV2", "readyReactInstanceManger has been destroyed" + readyReactInstanceManger);
                            errorCode = 4;
                            error = exceptionHandler.getLastException();
                            destroyOnMain(readyReactInstanceManger);
                        } else {
                            PerfTracker.getSharedInstance().recordTime("waitingSDKReady");
                            if (!waitSdkLoaded(ctx)) {
                                RNLog.error("ReactInstanceManagerWrapper.BuilderV2", "failed to receive onSDKLoadCompleted");
                                destroyOnMain(readyReactInstanceManger);
                            } else {
                                PerfTracker.getSharedInstance().recordTime("end");
                                // The load performance report is sent only on this success path.
                                ErrorReporter.sendLoadPerformance();
                                RNLog.info("ReactInstanceManagerWrapper.BuilderV2", "build End");
                                // The same exception handler goes into the wrapper, so later
                                // callers can attach a delegate through setExceptionHandler.
                                instanceWrapper = new ReactInstanceWrapper2(sdkInfo, listener, readyReactInstanceManger, exceptionHandler);
                            }
                        }
                    }
                }
            }
            return instanceWrapper;
        }
    }

}
