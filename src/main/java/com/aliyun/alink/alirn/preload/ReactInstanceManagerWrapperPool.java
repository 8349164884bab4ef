/*
 * Keeps a process-wide pool of pre-built React Native instance wrappers for one module and bundle;
 * a ReactInstanceWrapperFactory builds them and reports each result to InstanceCreateListener.
 * Each wrapper moves between three lists: idle (built but never handed out), busy (handed out) and
 * reusable (returned after use, matched by URL so a later request for the same business script can
 * get back an already-loaded instance). Callers that find nothing free queue a listener, and
 * queued listeners are served in arrival order as builds finish. initialize must succeed before
 * any other public method acts. The lists have no locking of their own, and most methods assert
 * the UI thread.
 */
package com.aliyun.alink.alirn.preload;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.aliyun.alink.sdk.alirn.OnReactInstanceReadyListener;
import com.aliyun.alink.sdk.alirn.ErrorReporter;
import com.aliyun.alink.sdk.alirn.PerfTracker;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapper;
import com.aliyun.alink.sdk.alirn.ReactInstanceWrapperFactory;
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
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static ReactInstanceManagerWrapperPool instance;

    public static ReactInstanceManagerWrapperPool getInstance() {
        if (instance == null) {
            instance = new ReactInstanceManagerWrapperPool();
        }

        return instance;
    }

    /**
     * Both flags are set together, and only once initialize passes every check; nothing here
     * clears them again.
     */
    boolean enabled = false;
    boolean initialized = false;
    /**
     * Uptime in milliseconds of the latest onLowManager call, read by isRecentlyLowMemory.
     */
    long lastLowMemoryTime = 0;

    Context context;

    PreloadConfiguration configuration;

    ReactInstanceWrapperFactory instanceCreator;

    /**
     * Waiting async callers, oldest first; each one is removed when it is handed either a new
     * wrapper or a failure.
     */
    List<OnReactInstanceReadyListener> readyListeners = new LinkedList<>();

    /**
     * Wrappers fresh from the factory; findIdleWrapper and the create listener keep this list
     * topped up toward the minimum instance count.
     */
    List<ReactInstanceWrapper> idleWrappers = new LinkedList<>();

    /**
     * Recycled wrappers that are still ready, at most one per URL; the oldest sits at index 0 and
     * is evicted first once the maximum instance count is exceeded.
     */
    List<ReactInstanceWrapper> reusableWrappers = new LinkedList<>();

    /**
     * Wrappers currently handed out; recycle takes them off this list.
     */
    List<ReactInstanceWrapper> busyWrappers = new LinkedList<>();

    /**
     * Any failed check logs and returns with the pool still uninitialized, so initialize can be
     * called again with a corrected configuration; for example, min 2 with max 1 is rejected.
     */
    public void initialize(Application app, PreloadConfiguration c) {
        if (initialized) {
            RNLog.error("ReactInstanceManagerWrapperPool", "has initialized react instance pool");
            return;
        }

        if (c == null) {
            RNLog.error("ReactInstanceManagerWrapperPool", "initialize with empty configuration");
            return;
        }

        if (TextUtils.isEmpty(c.getBundleUrl())) {
            RNLog.error("ReactInstanceManagerWrapperPool", "initialize with empty bundleUrl");
            return;
        }

        if (TextUtils.isEmpty(c.getModuleName())) {
            RNLog.error("ReactInstanceManagerWrapperPool", "initialize with empty moduleName");
            return;
        }

        if (c.getMinInstanceNumber() <= 0 || c.getMinInstanceNumber() > 3) {
            RNLog.error("ReactInstanceManagerWrapperPool", "initialize with invalid active instance number");
            return;
        }

        if (c.getMaxInstanceNumber() < c.getMinInstanceNumber() || c.getMaxInstanceNumber() > 5) {
            RNLog.error("ReactInstanceManagerWrapperPool", "initialize with invalid active instance number");
            return;
        }

        if (c.isReuseEnable() && !c.isPreRenderEnable()) {
            RNLog.error("ReactInstanceManagerWrapperPool", "to use reuse, must enable pre render");
            return;
        }

        // The state is stored before the first build is triggered, so the listener that receives
        // builds finds the configuration and lists in place.
        initialized = true;
        enabled = true;
        this.context = app;
        this.configuration = c;
        this.instanceCreator = new ReactInstanceWrapperFactory(app, c);
        this.instanceCreator.setListener(new InstanceCreateListener());

        // Starts the first build; the create listener then chains further builds until the idle
        // count reaches the minimum.
        if (c.getMinInstanceNumber() > 0) {
            this.instanceCreator.triggerBuild();
        }
    }

    public boolean isEnable() {
        return enabled;
    }

    public ReactInstanceWrapper getReactInstanceManagerWrapper() {
        return this.getReactInstanceManagerWrapper(null, null, null);
    }

    /**
     * A matching reusable wrapper is tried first, and only when bizJs is non-empty and reuse is
     * on; otherwise an idle wrapper is used. When neither is found it returns null and queues
     * nothing, which the async variant handles.
     */
    public ReactInstanceWrapper getReactInstanceManagerWrapper(String bizJs, String bizName, String bizVersion) {
        UiThreadUtil.assertOnUiThread();

        if (!initialized) {
            RNLog.error("ReactInstanceManagerWrapperPool", "ReactInstanceManagerWrapper can not be invoke, initialize first");
            return null;
        }

        ReactInstanceWrapper reactInstanceManagerWrapper = null;

        if (TextUtils.isEmpty(bizJs) == false && configuration.isReuseEnable()) {
            // For a match, this URL must equal the URL a recycled wrapper reports from getUrl.
            String bizUrl = ReactInstanceWrapper.buildUrl(bizJs, bizName, bizVersion);
            reactInstanceManagerWrapper = findReusableWrapper(bizUrl);
            RNLog.info("ReactInstanceManagerWrapperPool", String.format(Locale.ENGLISH, "findFromReusableInstanceWrappers:reactInstanceManagerWrapper=%s, bizJs=%s", reactInstanceManagerWrapper != null ? "instance" : "null", bizJs));
        }

        if (reactInstanceManagerWrapper == null) {
            reactInstanceManagerWrapper = findIdleWrapper();
            RNLog.info("ReactInstanceManagerWrapperPool", String.format(Locale.ENGLISH, "findFromInstanceWrappers:reactInstanceManagerWrapper=%s", reactInstanceManagerWrapper != null ? "instance" : "null"));
        }

        // The wrapper is recorded as busy so that recycle can later take it off this list.
        if (reactInstanceManagerWrapper != null) {
            busyWrappers.add(reactInstanceManagerWrapper);
        }

        RNLog.info("ReactInstanceManagerWrapperPool", String.format("getReactInstanceManagerWrapper return %s", reactInstanceManagerWrapper != null ? "instance" : "null"));
        return reactInstanceManagerWrapper;
    }

    public void getReactInstanceManagerWrapperAsync(OnReactInstanceReadyListener listener) {
        getReactInstanceManagerWrapperAsync(null, null, null, listener);
    }

    public void getReactInstanceManagerWrapperAsync(String bizJs, String bizName, String bizVersion, OnReactInstanceReadyListener listener) {
        if (!initialized) {
            RNLog.error("ReactInstanceManagerWrapperPool", "getReactInstanceManagerWrapperAsync can not be invoke, initialize first");
            return;
        }

        if (listener == null) {
            RNLog.error("ReactInstanceManagerWrapperPool", "OnReactInstanceReadyListener can not be null");
            return;
        }

        // When a wrapper is free, the listener is called at once on the current thread, and the
        // request is never queued.
        ReactInstanceWrapper reactInstanceWrapper = getReactInstanceManagerWrapper(bizJs, bizName, bizVersion);

        if (reactInstanceWrapper != null) {
            try {
                listener.onReady(reactInstanceWrapper);
            } catch (Exception e) {
                RNLog.error("ReactInstanceManagerWrapperPool", "exception happen in OnReactInstanceReadyListener.onReady");
                e.printStackTrace();
            }
            return;
        }

        // Queued before the build starts, so a build that finishes immediately still finds this
        // listener waiting.
        this.readyListeners.add(listener);

        // Only one build runs at a time; a build already in progress hands its result to the
        // oldest queued listener when it finishes.
        if (!this.instanceCreator.isBuilding()) {
            this.instanceCreator.triggerBuild();
        } else {
            RNLog.info("ReactInstanceManagerWrapperPool", "waiting building");
        }
    }

    public void recycle(ReactInstanceWrapper instance) {
        if (!initialized) {
            RNLog.error("ReactInstanceManagerWrapperPool", "recycle can not be invoke, initialize first");
            return;
        }

        UiThreadUtil.assertOnUiThread();

        if (instance == null) {
            return;
        }

        // Detached before the reuse decision, so a wrapper kept for reuse holds no reference to
        // the old context.
        instance.detachFromContext();

        this.busyWrappers.remove(instance);

        // True only when reuse is enabled, no low-memory call came in the last 30 seconds, and the
        // wrapper reports itself ready.
        boolean isReusable = isReusable(instance);

        RNLog.info("ReactInstanceManagerWrapperPool",
                String.format(Locale.ENGLISH, "recycle:%b,bizJs=%s", isReusable, instance.getUrl()));

        if (!isReusable) {
            instance.destroy();
            return;
        }

        // Drops null entries and destroys any older wrapper with the same URL, so the list never
        // holds two wrappers for one URL.
        Iterator<ReactInstanceWrapper> iterator = this.reusableWrappers.iterator();

        while (iterator.hasNext()) {
            ReactInstanceWrapper wrapper = iterator.next();

            if (wrapper == null) {
                iterator.remove();
                continue;
            }

            if (TextUtils.equals(instance.getUrl(), wrapper.getUrl())) {
                iterator.remove();
                wrapper.destroy();
            }
        }

        this.reusableWrappers.add(instance);

        // The list is in insertion order; with a maximum of 3, recycling a fourth distinct URL
        // removes and destroys the wrapper at index 0.
        if (this.reusableWrappers.size() > this.configuration.getMaxInstanceNumber()) {
            instance = this.reusableWrappers.remove(0);
            instance.destroy();
        }
    }

    public void onLowManager() {
        if (!initialized) {
            RNLog.error("ReactInstanceManagerWrapperPool", "recycle can not be invoke, initialize first");
            return;
        }

        UiThreadUtil.assertOnUiThread();

        // The time is recorded even when the list is empty, so recycle refuses reuse for the next
        // 30 seconds either way.
        recordLowMemory();

        if (this.reusableWrappers.isEmpty()) {
            return;
        }

        // Only reusable wrappers are destroyed; idle and busy wrappers are left as they are.
        for (ReactInstanceWrapper wrapper : this.reusableWrappers) {
            wrapper.destroy();
        }

        this.reusableWrappers.clear();
    }

    /**
     * Empties the reusable list just as onLowManager does, but records no time, so reuse can start
     * again at once.
     */
    public void clearInstances() {
        if (!initialized) {
            RNLog.error("ReactInstanceManagerWrapperPool", "recycle can not be invoke, initialize first");
            return;
        }

        UiThreadUtil.assertOnUiThread();

        if (this.reusableWrappers.isEmpty()) {
            return;
        }

        for (ReactInstanceWrapper wrapper : this.reusableWrappers) {
            wrapper.destroy();
        }

        this.reusableWrappers.clear();
    }

    void recordLowMemory() {
        lastLowMemoryTime = SystemClock.uptimeMillis();
    }

    boolean isRecentlyLowMemory() {
        long diff = SystemClock.uptimeMillis() - lastLowMemoryTime;
        // The window is 30000 ms; with a low-memory call at uptime 100000, a check at 125000 gives
        // diff 25000 and returns true, while a check at 131000 returns false.
        return diff < 30 * 1000;
    }

    boolean isReusable(ReactInstanceWrapper instance) {
        if (!configuration.isReuseEnable()) {
            return false;
        }

        // 最近有低内存回调
        if (isRecentlyLowMemory()) {
            return false;
        }

        return instance.isReady();
    }

    /**
     * Scans in insertion order and drops any wrapper whose React context is no longer active; the
     * first URL match is removed from the list, so the caller holds it until it is recycled.
     */
    ReactInstanceWrapper findReusableWrapper(String url) {
        if (reusableWrappers == null || reusableWrappers.isEmpty()) {
            return null;
        }

        ReactInstanceWrapper wrapper;
        Iterator<ReactInstanceWrapper> iterator = reusableWrappers.iterator();

        while (iterator.hasNext()) {
            wrapper = iterator.next();

            if (!wrapper.isReactContextActive()) {
                RNLog.error("ReactInstanceManagerWrapperPool", "find destroyed react instance manager wrapper from reusable react instance wrappers");
                iterator.remove();
                continue;
            }

            if (TextUtils.equals(url, wrapper.getUrl())) {
                iterator.remove();
                return wrapper;
            }
        }

        return null;
    }

    ReactInstanceWrapper findIdleWrapper() {
        if (idleWrappers == null || idleWrappers.isEmpty()) {
            return null;
        }

        ReactInstanceWrapper wrapper = null;
        Iterator<ReactInstanceWrapper> iterator = idleWrappers.iterator();

        while (iterator.hasNext()) {
            ReactInstanceWrapper candidate = iterator.next();

            // Inactive wrappers ahead of the first live one are discarded, not returned.
            if (!candidate.isReactContextActive()) {
                RNLog.error("ReactInstanceManagerWrapperPool", "find destroyed react instance manager wrapper");
                iterator.remove();
                continue;
            }

            iterator.remove();
            wrapper = candidate;
            break;
        }

        // Refills in the background: with a minimum of 2 and two idle wrappers, taking one leaves
        // 1 < 2, so a build starts unless one is already running.
        if (idleWrappers.size() < configuration.getMinInstanceNumber()) {
            if (!instanceCreator.isBuilding()) {
                instanceCreator.triggerBuild();
            }
        }

        return wrapper;
    }

    /**
     * Receives every factory result on the UI thread and either stores the new wrapper or hands it
     * to a waiting caller.
     */
    class InstanceCreateListener implements OnReactInstanceReadyListener {
        private InstanceCreateListener() {
        }

        @Override
        public void onReady(final ReactInstanceWrapper reactInstanceWrapper) {
            UiThreadUtil.assertOnUiThread();

            RNLog.info("ReactInstanceManagerWrapperPool", "create react instance success");

            // When nobody is waiting, a new wrapper goes to idle; otherwise it goes straight to
            // the oldest waiting listener and counts as busy.
            if (readyListeners.isEmpty()) {
                idleWrappers.add(reactInstanceWrapper);
            } else {
                busyWrappers.add(reactInstanceWrapper);

                OnReactInstanceReadyListener listener = readyListeners.remove(0);

                try {
                    listener.onReady(reactInstanceWrapper);
                } catch (Exception e) {
                    RNLog.error("ReactInstanceManagerWrapperPool", "exception happen in OnReactInstanceReadyListener.onReady");
                    e.printStackTrace();
                }
            }

            // Each finished build checks this again, so builds run one after another until the
            // idle count reaches the minimum.
            if (idleWrappers.size() < configuration.getMinInstanceNumber()) {
                instanceCreator.triggerBuild();
            }
        }

        @Override
        public void onFailed(int code, String error, Exception ex) {
            UiThreadUtil.assertOnUiThread();

            RNLog.error("ReactInstanceManagerWrapperPool", "create react instance failed caused by " + code + ", detail:" + error);

            // Only failure code 2 sends a bundle error report, carrying the exception message and
            // stack, with an empty message when no exception was given.
            if (2 == code) {
                PerfTracker tracker = new PerfTracker();
                Map<String, String> properties = new HashMap<>(2);
                properties.put("message", ex != null ? ex.getMessage() : "");
                properties.put("stack", StackTraces.toStackString(ex));
                tracker.putExtras(properties);
                ErrorReporter.sendBundleError(tracker);
            }

            // Only the oldest waiting listener is told of the failure; other listeners stay
            // queued, and a new build is triggered for them.
            if (!readyListeners.isEmpty()) {
                OnReactInstanceReadyListener listener = readyListeners.remove(0);

                try {
                    listener.onFailed(code, error, ex);
                } catch (Exception e) {
                    RNLog.error("ReactInstanceManagerWrapperPool", "exception happen in OnReactInstanceReadyListener.onFailed");
                    e.printStackTrace();
                }
            }

            if (!readyListeners.isEmpty()) {
                instanceCreator.triggerBuild();
            }
        }
    }
}
