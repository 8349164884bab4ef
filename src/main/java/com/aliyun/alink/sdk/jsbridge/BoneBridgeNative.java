/*
 * Dispatches JS calls to native plugin objects. call resolves the module name through
 * BonePluginRegistry to an instance that getPlugin caches per bridge, finds the exported method by
 * reflection, builds the argument array with the callback last, and invokes it. The lifecycle
 * dispatch methods reach only plugins already created, and they iterate a copy taken under the
 * lock. The resumed flag links dispatchOnResume and dispatchOnPause to getPlugin, so a
 * late-created plugin starts in the page's state. destroy empties the cache.
 */
package com.aliyun.alink.sdk.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.utils.ALog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Native end of one JS bridge: finds the plugin registered under the module name (one instance
 * per bridge, created on first use), and calls its exported method with the JS arguments and the
 * callback. Every failure to invoke is reported as 4201 INVOKE_UNKNOW.
 */
public class BoneBridgeNative {
    private static final String TAG = "BoneBridgeNative";

    private final Context context;
    private final IJSBridge jsBridge;
    /**
     * Keyed by module name and guarded by this object's monitor in getPlugin, created and destroy.
     */
    private final LinkedHashMap<String, BaseBonePlugin> plugins = new LinkedHashMap<>();
    /** whether the page is resumed, so a plugin created meanwhile starts resumed too */
    private volatile boolean resumed;

    public BoneBridgeNative(Context context, IJSBridge jsBridge) {
        this.context = context;
        this.jsBridge = jsBridge;
    }

    /**
     * Missing trailing arguments are passed as null; String parameters take any value by its
     * string form; JSON and other parameters take only a value of their own type.
     */
    public void call(String module, String method, Object[] args, BoneCallback callback) {
        // A null array counts as no arguments, so every JS-facing parameter below receives null.
        if (args == null) {
            args = new Object[0];
        }
        try {
            BaseBonePlugin plugin = getPlugin(module);
            Method target = plugin == null ? null : findMethod(plugin.getClass(), method);
            if (target == null) {
                ALog.e(TAG, "no exported method " + module + "." + method);
                callback.failed("4201", "INVOKE_UNKNOW");
                return;
            }
            Class<?>[] types = target.getParameterTypes();
            // findMethod guarantees that the last parameter is the callback, so a method typed
            // (String, BoneCallback) accepts at most one JS argument, and two arguments fail here.
            if (args.length > types.length - 1) {
                ALog.e(TAG, "too many arguments for " + module + "." + method);
                callback.failed("4201", "INVOKE_UNKNOW");
                return;
            }
            Object[] realArgs = new Object[types.length];
            // Only the JS-facing slots are filled: a number 3 for a String parameter becomes "3",
            // while a mismatched non-String type makes invoke throw IllegalArgumentException,
            // which lands in the catch below.
            for (int i = 0; i < types.length - 1; i++) {
                Object arg = i < args.length ? args[i] : null;
                if (arg != null && String.class.equals(types[i])) {
                    arg = String.valueOf(arg);
                }
                realArgs[i] = arg;
            }
            realArgs[types.length - 1] = callback;
            // An exception thrown by the plugin method itself arrives wrapped in
            // InvocationTargetException and is reported through the same 4201 failure.
            target.invoke(plugin, realArgs);
        } catch (Exception e) {
            ALog.e(TAG, "call " + module + "." + method + " failed", e);
            callback.failed("4201", "INVOKE_UNKNOW");
        }
    }

    /**
     * Synchronized so that concurrent first calls for one module share a single instance.
     * onInitialize runs before caching, and so does onResume when the page is resumed. An
     * unregistered module yields null, and newInstance exceptions propagate to call.
     */
    synchronized BaseBonePlugin getPlugin(String module) throws Exception {
        BaseBonePlugin plugin = plugins.get(module);
        if (plugin == null) {
            Class<? extends BaseBonePlugin> pluginClass = BonePluginRegistry.get(module);
            if (pluginClass == null) {
                return null;
            }
            plugin = pluginClass.newInstance();
            plugin.onInitialize(context, jsBridge);
            if (resumed) {
                plugin.onResume();
            }
            plugins.put(module, plugin);
        }
        return plugin;
    }

    /**
     * Scans public methods, including inherited ones, for a MethodExported whose name (the Java
     * name when empty) matches and whose last parameter is exactly BoneCallback; the first match
     * in getMethods order wins.
     */
    static Method findMethod(Class<?> pluginClass, String method) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        for (Method m : pluginClass.getMethods()) {
            MethodExported exported = m.getAnnotation(MethodExported.class);
            if (exported == null) {
                continue;
            }
            String name = TextUtils.isEmpty(exported.name()) ? m.getName() : exported.name();
            Class<?>[] types = m.getParameterTypes();
            if (method.equals(name) && types.length > 0 && BoneCallback.class.equals(types[types.length - 1])) {
                return m;
            }
        }
        return null;
    }

    private synchronized List<BaseBonePlugin> created() {
        return new ArrayList<>(plugins.values());
    }

    public void dispatchOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseBonePlugin plugin : created()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchOnResume() {
        // The flag is set before forwarding, so plugins created from now on start resumed inside
        // getPlugin.
        resumed = true;
        for (BaseBonePlugin plugin : created()) {
            plugin.onResume();
        }
    }

    public void dispatchOnPause() {
        resumed = false;
        for (BaseBonePlugin plugin : created()) {
            plugin.onPause();
        }
    }

    /**
     * Forwards onDestroy but keeps the plugins cached; only destroy() releases them.
     */
    public void dispatchOnDestroy() {
        for (BaseBonePlugin plugin : created()) {
            plugin.onDestroy();
        }
    }

    /**
     * Destroys every plugin this bridge created; a later call creates them anew.
     */
    public void destroy() {
        // The map is copied and cleared under the lock, but destroy runs outside it, so plugin
        // code never holds this monitor.
        List<BaseBonePlugin> list;
        synchronized (this) {
            list = new ArrayList<>(plugins.values());
            plugins.clear();
        }
        for (BaseBonePlugin plugin : list) {
            plugin.destroy();
        }
    }
}
