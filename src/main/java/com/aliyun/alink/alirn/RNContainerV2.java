/*
 * RNContainerV2 is a FrameLayout that hosts one React Native page. The caller passes the page's
 * bundle information once through loadBundle, and the container records it. It then renders in one
 * of two ways. In dev mode it builds its own ReactInstanceManager against a debug server.
 * Otherwise it fetches the plugin detail from the cache, takes a preloaded instance wrapper from
 * the pool that matches the plugin's SDK version, hot-loads the business bundle and starts a
 * ReactRootView. Each step reports a LoadingStatus to the listeners, and the host must forward
 * lifecycle, key, back and activity-result calls, with an Activity as the view's context.
 */
package com.aliyun.alink.alirn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.cache.modules.PluginDetail;
import com.aliyun.alink.alirn.dev.BoneDevHelper;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactoryHolder;
import com.aliyun.alink.alirn.launch.LoadingStatus;
import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.aliyun.alink.alirn.preloadV2.ReactInstanceManagerWrapperPool;
import com.aliyun.alink.alirn.preloadV2.sdk.SDKInfo;
import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModuleV2;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent.KeyEventModule;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.aliyun.alink.sdk.alirn.ErrorReporter;
import com.aliyun.alink.sdk.alirn.LoadListener;
import com.aliyun.alink.sdk.alirn.PerfTracker;
import com.aliyun.alink.sdk.alirn.RNLog;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapper2;
import com.aliyun.alink.sdk.alirn.WrappedExceptionHandler;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.NativeModuleCallExceptionHandlerProvider;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementing BoneBridge.ReloadListener lets the native BoneBridge module call reload(); both
 * render paths register this container with setReloadHandler once a React context exists.
 */
public class RNContainerV2 extends FrameLayout implements BoneBridge.ReloadListener {
    public static final String ALINK_CDN_HOST = "assets.example";
    public static final String VERSION = "2.0.0";
    public static final int API_LEVEL = 2;

    /**
     * The lifecycle flags are read by callbacks that arrive later: resumed makes a newly bound
     * instance get onHostResume, and destroyed makes a late instance be released instead of
     * attached.
     */
    protected boolean started = false;
    protected boolean resumed = false;
    protected boolean paused = false;
    protected boolean destroyed = false;

    /**
     * Set to true by backBtnHandler each time React Native falls back to the default back
     * behaviour.
     */
    protected boolean backPressed = false;

    /**
     * This is the manager currently bound to the page, and it is null until binding. In preload
     * mode it is taken from reactInstanceWrapper. In dev mode it is built here and the wrapper
     * stays null.
     */
    protected ReactInstanceManager reactInstanceManager;
    protected ReactInstanceWrapper2 reactInstanceWrapper;

    /**
     * Holds the last status passed to notifyLoadingStatusChanged; onBackPressed forwards to React
     * Native only when this is Done.
     */
    protected LoadingStatus loadingStatus = LoadingStatus.Init;
    protected CacheHolder cacheHolder = RNGlobalConfig.getCacheHolder();
    protected ReactRootView reactRootView;

    protected BizPackageHolder bizPackageHolder = RNGlobalConfig.getBizPackageHolder();
    protected LaunchOptionsFactoryHolder launchOptionsHolder = RNGlobalConfig.getLaunchOptionsFactoryHolder();
    /**
     * Listeners are called in the order they were added, and each setRNConfig call with a listener
     * appends one more.
     */
    protected List<OnLoadingStatusChangedListener> loadingListeners = new ArrayList<OnLoadingStatusChangedListener>(3);
    /**
     * Set only by the dev-mode path, so that onDestroy can clear its delegate.
     */
    protected WrappedExceptionHandler exceptionHandlerHolder = null;
    /**
     * The caller's handler. Dev mode copies it into the wrapper's delegate when the instance is
     * built. Preload mode reads it through NativeExceptionForwarder at the moment an exception
     * occurs.
     */
    protected NativeModuleCallExceptionHandler nativeModuleExceptionHandler = null;
    protected DefaultHardwareBackBtnHandler defaultBackHandler;

    // 页面捆绑信息，重新加载时用于重新渲染页面
    protected String pluginId;
    /**
     * Filled only in preload mode once the cache returns the detail; its version appears in the
     * volume-up info toast.
     */
    protected PluginDetail pluginDetail;
    /**
     * bizUrl and moduleName together mark the page as loaded: once either is non-empty, loadBundle
     * refuses further calls and reload can work.
     */
    protected String bizUrl;
    protected String moduleName;
    protected Bundle launchExtras;
    /**
     * Chooses between the dev-server path and the preload path in render, reload, key handling and
     * onDestroy.
     */
    protected boolean devSupport;
    protected String configId;

    public RNContainerV2(Context context) {
        this(context, null);
    }

    public RNContainerV2(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RNContainerV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The back handler is always replaced, even with null. The exception handler and the listener
     * are taken only when non-null. In dev mode, call this before loadBundle so the handler
     * reaches the built instance.
     */
    public void setRNConfig(RNContainerConfig config) {
        this.defaultBackHandler = config.getDefaultHardwareBackBtnHandler();

        if (null != config.getNativeModuleCallExceptionHandler()) {
            nativeModuleExceptionHandler = config.getNativeModuleCallExceptionHandler();
        }

        if (null != config.getOnLoadingStatusChangedListener()) {
            loadingListeners.add(config.getOnLoadingStatusChangedListener());
        }
    }

    /*
     * 调用者手动加载页面，相关信息由调用者传递
     *
     * @param bundle
     * @return void
     * */
    public void loadBundle(RNBundle bundle) {
        // A null bundle is ignored without error, while an empty url or module name below throws.
        if (null == bundle) {
            return;
        }

        String pluginId = bundle.getPluginId();
        String bizUrl = bundle.getBizUrl();
        String moduleName = bundle.getModuleName();
        Bundle extras = bundle.getExtras();
        boolean devSupport = bundle.isDevSupport();
        String configId = bundle.getConfigId();
        RNLog.info(RNContainerV2.class.getSimpleName(), String.format(
                "loadBundle:pluginId=%s;bizUrl=%s;moduleName=%s;configId=%s;extras=%s&devSupport=%s",
                pluginId, bizUrl, moduleName, configId, extras, devSupport));

        // A view without a context returns quietly after logging and records nothing.
        if (null == getContext()) {
            return;
        }

        if (TextUtils.isEmpty(bizUrl)) {
            throw new RuntimeException("url is empty, nothing to be done");
        }

        if (TextUtils.isEmpty(moduleName)) {
            throw new RuntimeException("moduleName is empty, nothing to be done");
        }

        // A second load on the same container is rejected; the stored information can only be
        // re-rendered through reload().
        if (!TextUtils.isEmpty(this.bizUrl) || !TextUtils.isEmpty(this.moduleName)) {
            throw new RuntimeException("page has loaded, if need reload, please call reload");
        }

        if (destroyed) {
            throw new RuntimeException("RNContainer has been destroyed, can not invoke loadBundle");
        }

        // 记录页面捆绑信息，后续重新加载使用
        this.pluginId = pluginId;
        this.bizUrl = bizUrl;
        this.moduleName = moduleName;
        this.launchExtras = extras;
        this.devSupport = devSupport;
        this.configId = configId;

        // Runs only after every field is stored, because both render paths and buildLunchOption
        // read these fields rather than the local values.
        renderCurrentBundle();
    }

    /*
     * 重新加载页面
     *
     * @param null
     * @return void
     * */
    @Override
    public void reload() {
        // Does nothing until loadBundle has stored a page.
        if (TextUtils.isEmpty(bizUrl) || TextUtils.isEmpty(moduleName)) {
            return;
        }

        if (devSupport) {
            // In dev mode the JS reload goes through the dev support manager, and only once the
            // manager has started creating its first context.
            if (reactInstanceManager != null &&
                reactInstanceManager.hasStartedCreatingInitialContext() &&
                reactInstanceManager.getDevSupportManager() != null) {
                reactInstanceManager.getDevSupportManager().handleReloadJS();
            }
        } else {
            // Preload mode tears down the bound view, manager and wrapper, then runs the whole
            // preload chain again with the stored bundle information.
            destroyReactInstance();
            renderCurrentBundle();
        }
    }

    /**
     * Builds the launch props in order. It starts from the factory's bundle, or an empty one when
     * that is null. It then forces "url", adds the extras as "params", the per-page config as
     * "config", and "cid". For example, extras {a=1, bone-mobile-config={x=2}} with configId "c1"
     * give params {a=1}, config {x=2} and cid "c1".
     */
    public Bundle buildLunchOption() {
        // 自定义option支持
        Bundle option = launchOptionsHolder.getLaunchOptionsFactoryV2().create();
        if (null == option) {
            option = new Bundle();
        }

        // url 不允许覆盖
        option.putString("url", bizUrl);

        // 某个页面单独传递的参数
        if (null != launchExtras) {
            // The per-page config is taken out of a copy of the extras before they become
            // "params", so it is passed only under "config", also on a reload.
            Bundle boneConfig = launchExtras.getBundle("bone-mobile-config");
            Bundle params = new Bundle(launchExtras);
            params.remove("bone-mobile-config");
            option.putBundle("params", params);
            if (boneConfig != null) {
                // 某个页面单独传递的配置信息
                option.putBundle("config", boneConfig);
            }
        }

        // 配置id
        if (!TextUtils.isEmpty(configId)) {
            // An empty or null configId leaves "cid" out entirely.
            option.putString("cid", configId);
        }
        return option;
    }

    /*
     * 向RN环境发送消息，RN可通过监听这类消息来完成某些特定功能，比如刷新页面
     *
     * @param eventName
     * @param extras
     * @return void
     * */
    @Deprecated
    public void emitDeviceEvent(String eventName, Bundle extras) {
        // If no React context exists yet, the event is dropped. Null extras are sent as an empty
        // map.
        if (null != reactInstanceManager && null != reactInstanceManager.getCurrentReactContext()) {
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter = reactInstanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            if (emitter != null) {
                Bundle bundle = extras != null ? extras : new Bundle(0);
                emitter.emit(eventName, Arguments.fromBundle(bundle));
            }
        }
    }

    /**
     * Three handlers are tried in order: the dev menu key, the volume-up info toast, and then JS
     * key handlers. JS only sees the key when neither native case handled it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (devSupport && event.getAction() == KeyEvent.ACTION_DOWN) {
            // In dev mode the menu key opens the React Native developer menu.
            if (KeyEvent.KEYCODE_MENU == keyCode && reactInstanceManager != null) {
                reactInstanceManager.showDevOptionsDialog();
                handled = true;
            }
        }

        // Unlike the dev menu check, this ignores the event action. It needs a wrapper with SDK
        // info and a plugin detail, which only preload mode provides.
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            // 显示插件与sdk版本信息
            if (reactInstanceManager != null && reactInstanceWrapper != null &&
                reactInstanceWrapper.getSdkInfo() != null && pluginDetail != null) {
                SDKInfo sdkInfo = reactInstanceWrapper.getSdkInfo();
                String id = pluginId;
                String version = pluginDetail.version;
                String url = bizUrl;
                String cid = configId;
                String sdkVserion = sdkInfo.version;
                String sdkUrl = sdkInfo.url;
                if (url.contains("?")) {
                    // Only the query is cut from the shown url, so "a/b.js?v=1" is shown as
                    // "a/b.js".
                    url = url.substring(0, url.indexOf("?"));
                }
                String content = String.format(Locale.ENGLISH, "插件id:%s\r\n版本号:%s;\r\n包地址:%s\r\n配置id:%s\r\nsdk版本:%s\r\nsdk地址:%s", id, version, url, cid, sdkVserion, sdkUrl);
                Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
                RNLog.info(RNContainerV2.class.getSimpleName(), content);
                handled = true;
            }
        }

        // 页面注册过的按键交给 JS
        if (!handled) {
            KeyEventModule keyEventModule = getKeyEventModule();
            // Returns true only when the JS key module exists and reports the key as handled.
            handled = keyEventModule != null && keyEventModule.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up goes only to the JS module, with no native shortcut.
        KeyEventModule keyEventModule = getKeyEventModule();
        return keyEventModule != null && keyEventModule.onKeyUp(keyCode, event);
    }

    /**
     * Returns null when there is no React context, no active catalyst instance, or KeyEventModule
     * is not registered. The lookup runs only after hasNativeModule confirms it.
     */
    KeyEventModule getKeyEventModule() {
        ReactContext reactContext = reactInstanceManager == null ? null : reactInstanceManager.getCurrentReactContext();
        if (reactContext == null || !reactContext.hasActiveCatalystInstance()
                || !reactContext.getCatalystInstance().hasNativeModule(KeyEventModule.class)) {
            return null;
        }
        return reactContext.getNativeModule(KeyEventModule.class);
    }

    /*
     * 拦截onBackPressed事件，若页面仍在加载，则不响应返回按钮
     *
     * @return true 已响应返回按钮的操作，不再向上传递返回事件
     *         false 未响应返回按钮的操作，向上传递返回按钮事件
     * */
    public boolean onBackPressed() {
        // Returns false while the page is still loading or has no active catalyst instance, so the
        // host handles back itself. When Done, the press goes to React Native, which can call
        // backBtnHandler if JS does not consume it.
        boolean handled = false;
        if (LoadingStatus.Done == loadingStatus && reactInstanceManager != null) {
            ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
            if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
                reactInstanceManager.onBackPressed();
                handled = true;
            }
        }
        return handled;
    }

    /*
     * 处理生命周期
     * */
    public void onStart() {
        started = true;
    }

    public void onResume() {
        if (reactInstanceManager != null) {
            // getContext() is cast to Activity, so the container must be created with an Activity
            // context. The back handler passed here is the one React Native uses for the default
            // back action.
            reactInstanceManager.onHostResume((Activity)getContext(), backBtnHandler);
        }

        resumed = true;
        paused = false;
    }

    public void onPause() {
        if (reactInstanceManager != null) {
            // resumed is cleared here, so an instance bound while paused is not resumed until the
            // next onResume.
            reactInstanceManager.onHostPause();
        }

        resumed = false;
        paused = true;
    }

    public void onStop() {
        started = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (reactInstanceManager != null) {
            // The result is passed to React Native only when an instance is bound. The context is
            // cast to Activity, as in onResume.
            reactInstanceManager.onActivityResult((Activity)getContext(), requestCode, resultCode, data);
        }
    }

    public void onTrimMemory(int level) {
        // The pool is a shared singleton, so the trim level affects the preloaded instances of
        // every container, not just this one.
        ReactInstanceManagerWrapperPool.getInstance().onTrimMemory(level);
        ErrorReporter.sendLowMemory(PerfTracker.getInstance());
    }

    public void onDestroy() {
        // destroyed is set first so that instance callbacks still pending in either render path
        // release what they receive.
        destroyed = true;
        removeAllViews();

        // Dev mode built its manager itself, so it destroys it here. Preload mode leaves the
        // manager to its wrapper and destroys the wrapper instead, also detaching the exception
        // forwarder.
        if (devSupport) {
            // 释放WrappedException
            if (exceptionHandlerHolder != null) {
                exceptionHandlerHolder.setDelegate(null);
                exceptionHandlerHolder = null;
            }

            if (null != reactRootView) {
                reactRootView.removeAllViews();
                reactRootView.unmountReactApplication();
                reactRootView = null;
            }
            if (null != reactInstanceManager) {
                reactInstanceManager.onHostDestroy((Activity)getContext());
                reactInstanceManager.destroy();
                reactInstanceManager = null;
            }
        } else {
            if (null != reactRootView) {
                reactRootView.unmountReactApplication();
                reactRootView = null;
            }
            if (null != reactInstanceManager) {
                reactInstanceManager.onHostDestroy((Activity)getContext());
                reactInstanceManager = null;
            }
            if (null != reactInstanceWrapper) {
                reactInstanceWrapper.destroy();
                reactInstanceWrapper.setExceptionHandler(null);
                reactInstanceWrapper = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No teardown happens on detach; the host must call onDestroy to release the instance.
        super.onDetachedFromWindow();
    }

    // ----------------------- 内部方法 -----------------------
    void renderCurrentBundle() {
        // PerfTracker is a singleton, so each render resets the shared timings before recording
        // "begin".
        PerfTracker perfTracker = PerfTracker.getInstance();
        perfTracker.reset();
        perfTracker.putProperty("runtimeVersion", VERSION);
        perfTracker.putProperty("jsBundle", bizUrl);
        perfTracker.putProperty("cdnEnv", RNGlobalConfig.pluginEnv);
        perfTracker.recordTime("begin");

        if (devSupport) {
            renderByDevSupport();
        } else {
            renderByPreload();
        }
    }

    void renderByDevSupport() {
        RNLog.info(RNContainerV2.class.getSimpleName(), "renderByDevSupport");

        Context context = getContext();
        if (null == context) {
            return;
        }
        Application application = (Application)context.getApplicationContext();
        final String moduleName = this.moduleName;
        String jsBundle = this.bizUrl;

        // Only the host and port of the bundle url are used to point the dev helper at the debug
        // server.
        final Uri uri = Uri.parse(jsBundle);
        final String serverHost = uri.getHost();
        final int serverPort = uri.getPort();
        // Any port other than 8081 stops rendering here: the error is logged but no loading status
        // is reported.
        if (8081 != serverPort) {
            RNLog.error(RNContainerV2.class.getSimpleName(), "invalid dev server port : " + serverPort);
        } else {
            BoneDevHelper.setDebugServerAndPort(context, serverHost, serverPort);

            // 从bundle路径中取出模块名，去掉".bundle"后缀
            String tmpModuleName = moduleName;
            // The JS main module comes from the last path segment without ".bundle". For example,
            // "/index.android.bundle" gives start 0 and end 21 - 7 = 14, so the module is
            // "index.android". When start is not below end, moduleName is kept.
            String path = uri.getPath();
            int start = path.lastIndexOf("/");
            if (-1 == start) {
                start = 0;
            }
            int end = path.length() - ".bundle".length();
            if (start < end) {
                tmpModuleName = path.substring(start + 1, end);
            }

            // The manager starts in BEFORE_RESUME. It is moved to resumed in the context listener
            // below if the container is already resumed by then.
            final ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setUseDeveloperSupport(true)
                    .setJSBundleFile(jsBundle)
                    .setJSMainModuleName(tmpModuleName)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

            WrappedExceptionHandler exceptionHandler = new WrappedExceptionHandler();
            if (nativeModuleExceptionHandler != null) {
                exceptionHandler.setDelegate(nativeModuleExceptionHandler);
            }
            // The instance manager reports native module errors to the wrapper, so while this
            // container exists in dev mode the caller's handler is reached through it; onDestroy
            // clears the delegate.
            builder.setNativeModuleCallExceptionHandler(exceptionHandler);
            NativeModuleCallExceptionHandlerProvider.setDefaultNativeModuleCallExceptionHandler(exceptionHandler);
            exceptionHandlerHolder = exceptionHandler;

            builder.addPackage(new MainReactPackage());
            builder.addPackage(new ALinkCorePackage());

            // 同步挂载bizPackage
            builder.addPackage(bizPackageHolder.getBizPackage());

            final ReactInstanceManager instanceManager = builder.build();

            // Index 0 places the React view beneath any other children of the container; the
            // component started is always "Bone".
            final ReactRootView rootView = new ReactRootView(getContext());
            addView(rootView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            rootView.startReactApplication(instanceManager, "Bone", buildLunchOption());

            // The context is created asynchronously, so this listener may run after onDestroy or
            // more than once; each branch below handles one of those cases.
            instanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext reactContext) {
                    // 容器已销毁，释放该实例
                    if (destroyed) {
                        // A context that arrives after onDestroy is detached and destroyed because
                        // the container will never bind it.
                        instanceManager.detachRootView(rootView);
                        instanceManager.destroy();
                    } else {
                        if (null != reactContext) {
                            BoneBridge boneBridge = reactContext.getNativeModule(BoneBridge.class);
                            if (null != boneBridge) {
                                boneBridge.setReloadHandler(RNContainerV2.this);
                            }
                        }
                        // 尚未绑定该实例时，绑定并通知加载完成
                        if (reactInstanceManager == null
                                || reactInstanceManager.getCurrentReactContext() != reactContext) {
                            // Binds only when no manager is held or the held manager's current
                            // context is not this one. Otherwise a repeat callback would report
                            // Done again.
                            reactRootView = rootView;
                            reactInstanceManager = instanceManager;
                            reactInstanceWrapper = null;

                            notifyLoadingStatusChanged(LoadingStatus.Done);

                            if (resumed && reactInstanceManager != null && getContext() instanceof Activity) {
                                reactInstanceManager.onHostResume((Activity)getContext(), backBtnHandler);
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Preload chain: plugin detail from the cache, then a pooled wrapper, then
     * bindReactInstanceWrapper, renderBizBundle and renderLoadedBundle. Done is reported when
     * BoneBootStrap signals render completion. Each failure reports its own error status and
     * stops.
     */
    void renderByPreload() {
        RNLog.info(RNContainerV2.class.getSimpleName(), "renderByPreload");

        notifyLoadingStatusChanged(LoadingStatus.Init);
        notifyLoadingStatusChanged(LoadingStatus.WaitingInstance);

        // Only this path needs a plugin id; it keys both the cache lookup and the hot loader.
        if (TextUtils.isEmpty(pluginId)) {
            notifyLoadingStatusChanged(LoadingStatus.GetPluginIdError);
            RNLog.error(RNContainerV2.class.getSimpleName(), "can not get plugin Id");
            return;
        }

        final ReactInstanceManagerWrapperPool pool = ReactInstanceManagerWrapperPool.getInstance();
        // The pool must have been initialized elsewhere before any preload render.
        if (!pool.isEnable()) {
            notifyLoadingStatusChanged(LoadingStatus.GetInstanceError);
            RNLog.error(RNContainerV2.class.getSimpleName(), "ReactInstanceManagerWrapperPool has not initialized");
            return;
        }
        RNLog.info(RNContainerV2.class.getSimpleName(), "getPluginDetailAsync");
        cacheHolder.getPluginDetailAsync(getContext(), pluginId, new CacheHolder.PluginDetailListener() {
            @Override
            public void onReady(PluginDetail detail) {
                if (null == detail) {
                    notifyLoadingStatusChanged(LoadingStatus.GetPluginDetailError);
                    RNLog.error(RNContainerV2.class.getSimpleName(), "can not get plugin detail");
                } else {
                    pluginDetail = detail;

                    PerfTracker.getInstance().recordTime("getReactInstance");
                    RNLog.info(RNContainerV2.class.getSimpleName(), "getReactInstanceManagerWrapperAsync");
                    // The wrapper is requested by the plugin's sdkVersion, so the instance matches
                    // the SDK the plugin was built against.
                    pool.getReactInstanceManagerWrapperAsync(detail.sdkVersion, new LoadListener() {
                        @Override
                        public void onReady(ReactInstanceWrapper2 wrapper) {
                            bindReactInstanceWrapper(wrapper);
                        }

                        @Override
                        public void onFailed(int code, String message, Exception e) {
                            notifyLoadingStatusChanged(LoadingStatus.GetInstanceError);
                        }
                    });
                }
            }
        });
    }

    void bindReactInstanceWrapper(ReactInstanceWrapper2 wrapper) {
        // A missing or not-ready wrapper ends the load with GetInstanceError.
        if (null == wrapper || !wrapper.isReady()) {
            RNLog.error(RNContainerV2.class.getSimpleName(), "invalid reactInstanceManagerWrapper");
            notifyLoadingStatusChanged(LoadingStatus.GetInstanceError);
            return;
        }

        if (destroyed) {
            // A wrapper delivered after onDestroy is destroyed immediately instead of being bound.
            wrapper.destroy();
            return;
        }

        // 释放当前实例
        destroyReactInstance();

        // The previous instance is released above so that on reload the old view and wrapper do
        // not stay attached beside the new ones.
        final ReactInstanceManager instanceManager = wrapper.getInstanceManager();
        if (null != instanceManager) {
            ReactContext reactContext = instanceManager.getCurrentReactContext();
            if (null != reactContext) {
                BoneBridge boneBridge = reactContext.getNativeModule(BoneBridge.class);
                if (null != boneBridge) {
                    boneBridge.setReloadHandler(this);
                }
            }
        }

        notifyLoadingStatusChanged(LoadingStatus.InstanceReady);

        // The forwarder reads nativeModuleExceptionHandler when an exception occurs, so a handler
        // set later through setRNConfig is still reached.
        wrapper.setExceptionHandler(new NativeExceptionForwarder());

        if (resumed) {
            // Resumes the new instance right away when the host is already resumed, because
            // onResume ran before this instance existed.
            instanceManager.onHostResume((Activity) getContext(), backBtnHandler);
        }

        reactInstanceWrapper = wrapper;
        // Both fields are set before renderBizBundle, which reads reactInstanceManager.
        reactInstanceManager = reactInstanceWrapper.getInstanceManager();

        renderBizBundle();
    }

    /**
     * Removes and unmounts the view, and pauses the manager if it is RESUMED before destroying the
     * host, so it goes through pause before destroy. The wrapper is destroyed last, and all three
     * fields end null.
     */
    void destroyReactInstance() {
        if (reactRootView != null) {
            removeView(reactRootView);
            reactRootView.unmountReactApplication();
        }
        reactRootView = null;

        if (reactInstanceManager != null) {
            if (LifecycleState.RESUMED == reactInstanceManager.getLifecycleState()) {
                reactInstanceManager.onHostPause((Activity)getContext());
            }
            reactInstanceManager.onHostDestroy((Activity)getContext());
            reactInstanceManager = null;
        }
        if (reactInstanceWrapper != null) {
            reactInstanceWrapper.destroy();
            reactInstanceWrapper = null;
        }
    }

    void renderBizBundle() {
        RNLog.info(RNContainerV2.class.getSimpleName(), "renderBizBundle");

        // Without a current context or a HotLoaderModuleV2 this returns without a status change,
        // so listeners stay at InstanceReady.
        final ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (null == reactContext) {
            return;
        }

        HotLoaderModuleV2 hotLoaderModuleV2 = reactContext.getNativeModule(HotLoaderModuleV2.class);
        if (hotLoaderModuleV2 == null) {
            return;
        }

        String url = bizUrl;
        notifyLoadingStatusChanged(LoadingStatus.LoadingBundle);
        PerfTracker.getInstance().recordTime("waitingBackgroundThreadToDownload");

        // 移除 url 的 hash 部分
        if (url.contains("#")) {
            // The hash is cut before the query, so "a/b.js?x=1#top" becomes "a/b.js?x=1" and then
            // "a/b.js" below.
            url = url.substring(0, url.indexOf("#"));
        }

        // 移除 url 的所有参数
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        RNLog.info(RNContainerV2.class.getSimpleName(), "loadComponent");
        // The bundle is loaded by plugin id and bare url. On success, rendering is posted to the
        // main thread handler, and it is skipped if the instance was released in the meantime.
        // Results other than success, failed or exception change nothing.
        hotLoaderModuleV2.loadComponent(pluginId, url, new HotLoaderModuleV2.LoadCallback() {
            @Override
            public void onLoadFinished(String result, Exception exception) {
                RNLog.info(RNContainerV2.class.getSimpleName(), "onCompleted");
                PerfTracker.getInstance().recordTime("waitingUIThreadToRender");
                if ("success".equalsIgnoreCase(result)) {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != reactInstanceManager) {
                                RNContainerV2.this.renderLoadedBundle();
                            }
                        }
                    });
                } else if ("failed".equalsIgnoreCase(result) || "exception".equalsIgnoreCase(result)) {
                    notifyLoadingStatusChanged(LoadingStatus.DownloadBundleError);
                    ErrorReporter.sendBundleError(PerfTracker.getInstance());
                }
            }
        });
    }

    /**
     * Runs on the main thread. The new root view goes to index 0 and is stored before
     * startReactApplication so that destroyReactInstance can remove it.
     */
    void renderLoadedBundle() {
        final Context context = getContext();

        final ReactRootView rootView = new ReactRootView(context);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView, 0, params);

        reactRootView = rootView;

        RNLog.info(RNContainerV2.class.getSimpleName(), "startReactApplication");
        rootView.startReactApplication(reactInstanceManager, moduleName, buildLunchOption());
        PerfTracker.getInstance().recordTime("render");
        // Render only means the application was started; Done follows when BoneBootStrap reports
        // that rendering completed, and without that module the status stays at Render.
        notifyLoadingStatusChanged(LoadingStatus.Render);

        final ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (null != reactContext) {
            BoneBootStrap boneBootStrap = reactContext.getNativeModule(BoneBootStrap.class);
            if (null != boneBootStrap) {
                boneBootStrap.setRenderCompletedListener(new BoneBootStrap.RenderCompletedListener() {
                    @Override
                    public void onRenderCompleted() {
                        PerfTracker.getInstance().recordTime("end");
                        ErrorReporter.sendPreloadPerformance();
                        notifyLoadingStatusChanged(LoadingStatus.Done);
                    }
                });
            }
        }
    }

    /**
     * Stores the status before calling listeners, so a listener that reads the container sees the
     * new status.
     */
    void notifyLoadingStatusChanged(LoadingStatus status) {
        RNLog.info(RNContainerV2.class.getSimpleName(), "notifyLoadingStatusChanged:" + status);

        this.loadingStatus = status;
        for (OnLoadingStatusChangedListener listener : loadingListeners) {
            try {
                // Exceptions from a listener are caught, so the remaining listeners are still
                // called; the progress value comes from the status itself.
                listener.onLoadingStatusChanged(status, status.progress);
            } catch (Exception exception) {

            }
        }
    }

    // 将native模块异常转发给调用者设置的处理器
    class NativeExceptionForwarder implements NativeModuleCallExceptionHandler {
        /**
         * Installed on preload wrappers. Exceptions thrown by the caller's handler are logged and
         * printed so they do not propagate back into React Native.
         */
        @Override
        public void handleException(Exception e) {
            if (nativeModuleExceptionHandler != null) {
                try {
                    nativeModuleExceptionHandler.handleException(e);
                } catch (Exception saasException) {
                    RNLog.info(RNContainerV2.class.getSimpleName(), "exception happen when call nativeModuleCallExceptionHandler.handleException(e)");
                    saasException.printStackTrace();
                }
            }
        }
    }

    /**
     * React Native calls this when JS does not consume a back press. It runs the caller's default
     * handler, if any, and then records that back was pressed.
     */
    DefaultHardwareBackBtnHandler backBtnHandler = new DefaultHardwareBackBtnHandler() {
        @Override
        public void invokeDefaultOnBackPressed() {
            if (null != defaultBackHandler) {
                defaultBackHandler.invokeDefaultOnBackPressed();
            }
            backPressed = true;
        }
    };
}
