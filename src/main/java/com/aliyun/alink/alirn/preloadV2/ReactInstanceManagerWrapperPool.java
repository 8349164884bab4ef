/*
 * Keeps a process-wide pool of prebuilt React instance wrappers so a page can take a warm instance
 * instead of waiting for a build. initialize checks a configuration, creates a
 * ReactInstanceWrapperFactory2 and, when the configured count is above zero, starts one warm-up
 * build whose CreationListener adds the result to readyInstances. getReactInstanceManagerWrapper
 * takes a ready wrapper of the same major version off that list. The async variant falls back to
 * building one for the caller, and queues the request in pendingRequests while the factory is
 * busy. Each CreationListener callback starts the next queued build or tops the pool back up, so
 * builds run one after another.
 */
package com.aliyun.alink.alirn.preloadV2;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.aliyun.alink.alirn.preloadV2.sdk.SDKProvider;
import com.aliyun.alink.sdk.alirn.ErrorReporter;
import com.aliyun.alink.sdk.alirn.LoadListener;
import com.aliyun.alink.sdk.alirn.PerfTracker;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapper2;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapperFactory2;
import com.aliyun.alink.sdk.alirn.RNLog;
import com.aliyun.alink.sdk.alirn.StackTraces;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReactInstanceManagerWrapperPool {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ReactInstanceManagerWrapperPool instance = null;

    public static ReactInstanceManagerWrapperPool getInstance(){
        if (instance == null) {
            instance = new ReactInstanceManagerWrapperPool();
        }
        return instance;
    }


    /**
     * enabled is only read by isEnable; initialized gates every public entry point and stops a
     * second initialize.
     */
    boolean enabled = false;
    boolean initialized = false;
    Context context;

    PreloadConfiguration configuration;

    ReactInstanceWrapperFactory2 preloader; // 只负责ReactInstance的创建

    /**
     * Uptime in milliseconds of the last onTrimMemory call; nothing in this class reads it.
     */
    long lastRecycleTime = 0L;
    /**
     * Filled by warm-up CreationListeners, which have no readyListener, and drained by
     * getReactInstanceManagerWrapper.
     */
    List<ReactInstanceWrapper2> readyInstances = new LinkedList<>(); //可用于新页面的ReactInstance
    /**
     * Async requests that arrived while the factory was building, served first-in first-out; every
     * finished build, success or failure, starts the head of this list.
     */
    List<CreationListener> pendingRequests = new LinkedList<>();

    /**
     * Wraps sdkProvider in a configuration with one preloaded instance and module name "Bone",
     * then forwards it to the getInstance() singleton.
     */
    public void initialize(Application application, final SDKProvider sdkProvider){
        PreloadConfiguration configuration = new PreloadConfiguration() {
            @Override
            public int getInstanceNumber() {
                return 1;
            }

            @Override
            public SDKProvider getSDKProvider() {
                return sdkProvider;
            }

            @Override
            public String getModuleName() {
                return "Bone";
            }
        };
        ReactInstanceManagerWrapperPool.getInstance().initialize(application,configuration);

    }



    /**
     * Each failed check logs and returns with initialized still false, so a later call can try
     * again; the count must lie in 0..3 inclusive, so -1 or 4 is rejected.
     */
    public void initialize(Application application, PreloadConfiguration configuration) {
        if (initialized) {
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "has initialized react instance pool");
            return;
        }

        if (configuration == null) {
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "initialize with empty configuration");
            return;
        }

        if (configuration.getSDKProvider() == null) {
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "initialize with empty sdk provider");
            return;
        }

        if (TextUtils.isEmpty(configuration.getModuleName())) {
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "initialize with empty moduleName");
            return;
        }

        if (configuration.getInstanceNumber() <0||configuration.getInstanceNumber()>3) {
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "initialize with invalid active instance number");
            return;
        }

        // The flags are set only once every check has passed.
        initialized = true;
        this.enabled = true;

        this.context = application;
        this.configuration = configuration;
        this.preloader = new ReactInstanceWrapperFactory2(application,configuration);

        // With a count of 0 no warm-up runs and instances come only through the async path.
        if (configuration.getInstanceNumber() > 0) {
            preloader.build(null,configuration.getSDKProvider(),new CreationListener());
        }
    }

    public boolean isEnable() {
        return enabled;
    }


    /**
     * Must run on the UI thread. Scans readyInstances in insertion order, drops any wrapper that
     * is no longer ready, and removes and returns the first one whose
     * isSameMajorVersion(moduleNamed) holds. Ready wrappers that don't match stay in the pool.
     * Returns null when the pool is uninitialized or nothing matches.
     */
    public ReactInstanceWrapper2 getReactInstanceManagerWrapper(String moduleNamed) {
        // 必须在主线程执行
        UiThreadUtil.assertOnUiThread();

        RNLog.d("ReactInstanceManagerWrapperPoolV2", "getReactInstanceManagerWrapper enter:");

        if (!initialized) {
            // 未经过初始化，直接返回null
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "ReactInstanceManagerWrapper can not be invoke, initialize first");
            return null;
        }

        ReactInstanceWrapper2 available = null;

        if (readyInstances != null && !readyInstances.isEmpty()) {
            Iterator<ReactInstanceWrapper2> iterator = readyInstances.iterator();
            ReactInstanceWrapper2 wrapper = null;
            while (iterator.hasNext()) {
                wrapper = iterator.next();
                if (!wrapper.isReady()) {
                    // 破损的instance，直接清理掉
                    RNLog.e("ReactInstanceManagerWrapperPoolV2", "find destroyed react instance manager wrapper");
                    // Removing through the iterator lets the list shrink during the scan without a
                    // ConcurrentModificationException.
                    iterator.remove();
                    continue;
                }

                if (wrapper.isSameMajorVersion(moduleNamed)) {
                    // 找到法定的instance了
                    available = wrapper;
                    iterator.remove();
                    break;
                }
            }
        }

        // Only a successful take triggers a refill. For example, with a count of 1 and one pooled
        // wrapper, taking it leaves size 0 < 1, so one build starts if none is running. A miss
        // leaves the pool untouched.
        if (available != null) {
            // 取走了一个可用的实例，按需补充预热

            if (readyInstances.size() < configuration.getInstanceNumber()&&!preloader.isBuilding()) {
                preloader.build(null,configuration.getSDKProvider(),new CreationListener());
            }
        }

        RNLog.d("ReactInstanceManagerWrapperPoolV2",
                String.format(Locale.ENGLISH, "getReactInstanceManagerWrapper return %s", available == null ? "null" : "instance"));

        return available;
    }


    /**
     * The result always goes to listener, at once on a pool hit or later from a build for
     * moduleName. If the pool is uninitialized or listener is null, it returns without ever
     * calling listener. Exceptions thrown by listener.onReady are caught and logged.
     */
    public void getReactInstanceManagerWrapperAsync(String moduleName, LoadListener listener) {
        if (!initialized) {
            // 未经过初始化，直接返回
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "getReactInstanceManagerWrapperAsync can not be invoke, initialize first");
            return;
        }

        if (listener == null) {
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "OnReactInstanceReadyListener can not be null");
            return;
        }

        RNLog.d("ReactInstanceManagerWrapperPoolV2", "getReactInstanceManagerWrapperAsync enter:");
        ReactInstanceWrapper2 available = getReactInstanceManagerWrapper(moduleName);
        if (available != null) {
            try {
                listener.onReady(available);
            } catch (Exception e) {
                RNLog.e("ReactInstanceManagerWrapperPoolV2", "exception happen in OnReactInstanceReadyListener.onReady");
                e.printStackTrace();
            }
        } else {
            // 没有找到合适的reactInstance manager，需要创建更多的instance
            CreationListener creationListener = new CreationListener();
            creationListener.instanceName = moduleName;
            creationListener.readyListener = listener;
            // Only one build runs at a time; a busy factory means the request waits until a
            // running build's callback dequeues it.
            if (!preloader.isBuilding()) {
                preloader.build(moduleName,configuration.getSDKProvider(),creationListener);
            }else {
                pendingRequests.add(creationListener);
                RNLog.d("ReactInstanceManagerWrapperPoolV2", "waiting building");
            }
        }
    }


    public void onTrimMemory(int level) {
        if (!initialized) {
            // 未经过初始化，直接返回
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "recycle can not be invoke, initialize first");
            return;
        }

        // The UI-thread assertion comes only after the initialized check, so an uninitialized call
        // returns from any thread.
        UiThreadUtil.assertOnUiThread();

        updateRecycleTime();
    }



    public void clearInstances(){
        if (!initialized) {
            // 未经过初始化，直接返回
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "recycle can not be invoke, initialize first");
            return;
        }

        UiThreadUtil.assertOnUiThread();
    }

    private void updateRecycleTime() {
        lastRecycleTime = SystemClock.uptimeMillis();
    }

    /**
     * Callback for a single factory build. When readyListener is null it is a warm-up, and the
     * result joins readyInstances; otherwise the result is handed to readyListener and
     * instanceName is the module it was built for.
     */
    class CreationListener implements LoadListener {

        String instanceName;
        LoadListener readyListener;

        @Override
        public void onReady(ReactInstanceWrapper2 preloaded) {
            UiThreadUtil.assertOnUiThread();

            RNLog.d("ReactInstanceManagerWrapperPoolV2", "create react instance success");
            if (readyListener == null) {
                readyInstances.add(preloaded);
            } else {
                try {
                    readyListener.onReady(preloaded);
                } catch (Exception e) {
                    RNLog.e("ReactInstanceManagerWrapperPoolV2", "exception happen in OnReactInstanceReadyListener.onReady");
                    e.printStackTrace();
                }
            }

            // Queued requests come before refilling the pool; a refill starts only when the queue
            // is empty and the pool is below the configured count, which keeps the chain of builds
            // going.
            if (!pendingRequests.isEmpty()) {
                CreationListener another = pendingRequests.remove(0);
                preloader.build(another.instanceName,configuration.getSDKProvider(),another); // 构建下一个实例
            }else {
                if (readyInstances.size()<configuration.getInstanceNumber()) {
                    preloader.build(null,configuration.getSDKProvider(),new CreationListener());
                }
            }
        }

        @Override
        public void onFailed(int code, String detail, Exception exception) {
            UiThreadUtil.assertOnUiThread();
            RNLog.e("ReactInstanceManagerWrapperPoolV2", "create react instance failed caused by " + code + ", detail:" + detail);

            // Only failure code 2 is reported, as a bundle error with the exception's message and
            // stack added to the shared PerfTracker extras.
            if (2 == code) {
              PerfTracker tracker = PerfTracker.getInstance();
              Map<String, String> extras = new HashMap<>(2);
              extras.put("message", exception == null ? "" : exception.getMessage());
              extras.put("stack", StackTraces.toStackString(exception));
              tracker.putExtras(extras);
              ErrorReporter.sendBundleError(tracker);
            }


            if (readyListener != null) {
                try {
                    readyListener.onFailed(code, detail, exception);
                } catch (Exception e) {
                    RNLog.e("ReactInstanceManagerWrapperPoolV2", "exception happen in OnReactInstanceReadyListener.onFailed");
                    e.printStackTrace();
                }
            }


            // On failure no refill is started, so a failed warm-up is not retried here; only a
            // queued request keeps the chain going.
            if (!pendingRequests.isEmpty()) {
                CreationListener another = pendingRequests.remove(0);
                preloader.build(another.instanceName,configuration.getSDKProvider(),another); // 构建下一个实例
            }
        }
    }
}
