/*
 * React Native module that links JavaScript to a BoneBridgeNative dispatcher in both directions.
 * JavaScript calls `call`, which converts the argument array to Java objects and passes it to
 * bridgeNative with a callback that turns JSON results or errors back into maps for the JavaScript
 * callback. Native events flow the other way: BridgeAdapter.emit, then BoneBridge.emit, then
 * EventEmitter, which queues events until JavaScript names its entry function through
 * registerEventEntry. initialize must obtain the main executor token by reflection; if it fails,
 * emitter, bridgeAdapter and bridgeNative stay null and every entry point quietly does nothing.
 * Host lifecycle events and activity results are forwarded to bridgeNative.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.aliyun.alink.alirn.utils.ConvertUtils;
import com.aliyun.alink.sdk.alirn.RNLog;
import com.aliyun.alink.sdk.jsbridge.BoneBridgeNative;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.IJSBridge;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ExecutorToken;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BoneBridge extends ReactContextBaseJavaModule {

    /**
     * Buffers events until JavaScript names an entry function, then sends each one by calling that
     * function on the JavaScript module "BoneEvent". Only one registration is accepted per
     * emitter.
     */
    static class EventEmitter {

        String eventName;
        boolean initialized = false;
        CatalystInstance catalystInstance;
        ExecutorToken executorToken;

        /**
         * Events emitted before register; register replays them in arrival order.
         */
        List<PendingEvent> pendingEvents = new LinkedList<>();

        public EventEmitter(CatalystInstance catalystInstance, ExecutorToken executorToken) {
            this.catalystInstance = catalystInstance;
            this.executorToken = executorToken;
        }

        /**
         * Empty names and second calls are only logged and ignored, so the first valid name fixes
         * eventName for the life of this emitter.
         */
        void register(String name) {

            if (TextUtils.isEmpty(name)) {
                RNLog.error("BoneBridge", "invalid methodName");
                return;
            }

            if (initialized) {
                RNLog.error("BoneBridge", "BoneEventEmitter has been initialized");
                return;
            }

            // The flag is set before the replay so that emitEvent sends each pending event instead
            // of queueing it again.
            initialized = true;
            eventName = name;

            if (!pendingEvents.isEmpty()) {
                for (PendingEvent event : pendingEvents) {
                    emitEvent(event.name, event.params);
                }
            }
        }

        /**
         * Before registration the event is queued; after it, eventName is called with the argument
         * array [name, params].
         */
        void emitEvent(String name, ReadableMap params) {

            if (initialized) {

                Object[] args = new Object[] {name, params};
                WritableNativeArray writableArray = null;
                // With null params an empty array is sent, so JavaScript receives neither the name
                // nor params; for example, emitEvent("x", null) ends in callFunction(token,
                // "BoneEvent", eventName, []).
                if (params != null) {
                    writableArray = Arguments.fromJavaArgs(args);
                } else {
                    writableArray = new WritableNativeArray();
                }
                catalystInstance.callFunction(executorToken, "BoneEvent", eventName, writableArray);
            } else {
                PendingEvent event = new PendingEvent();
                event.name = name;
                event.params = params;
                pendingEvents.add(event);
            }
        }
    }

    /**
     * Name and params of an event waiting for register.
     */
    static class PendingEvent {
        String name;
        ReadableMap params;

        private PendingEvent() {
        }
    }

    /**
     * Hook that the native side can trigger through BridgeAdapter.reload; it always runs on the UI
     * thread.
     */
    public interface ReloadListener {
        void reload();
    }

    /**
     * IJSBridge handed to BoneBridgeNative: emit and activity lookup go to the owning BoneBridge,
     * and reload goes to the listener. bridge is null until initialize assigns it.
     */
    static class BridgeAdapter implements IJSBridge {

        BoneBridge bridge;
        ReloadListener reloadListener;

        private BridgeAdapter() {
        }

        @Override
        public void emit(String event, JSONObject params ) {
            bridge.emit(event, params);
        }

        @Override
        public Activity getCurrentActivity() {
            return bridge.getCurrentActivity();
        }

        @Override
        public void reload() {

            if (null != reloadListener) {
                // The listener is posted to the UI thread, and its exceptions are logged and
                // swallowed there so they do not propagate out of the UI thread's runnable.
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            reloadListener.reload();
                        } catch (Exception e) {
                            RNLog.error("BoneBridge", "exception happen");
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

        public void setReloadListener(ReloadListener reloadListener) {
            this.reloadListener = reloadListener;
        }
    }

    /**
     * The name of the react native module
     */
    public static final String NAME = "RCTBoneBridge";

    /**
     * All three are set only when initialize succeeds and are null before that or after it fails;
     * the entry points below check them and skip their work when null.
     */
    BoneBridgeNative bridgeNative;
    BridgeAdapter bridgeAdapter;
    EventEmitter emitter;

    /**
     * Instantiates a new instance of the Module.
     */
    public BoneBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Builds the emitter first, then the adapter and native bridge, then registers listeners. An
     * early return on a missing instance or token leaves all three fields null and registers no
     * listeners.
     */
    @Override
    public void initialize() {
        super.initialize();
        final ReactApplicationContext reactApplicationContext = getReactApplicationContext();
        CatalystInstance catalystInstance = reactApplicationContext.getCatalystInstance();

        // the main executor token is only reachable through a private field
        ExecutorToken executorToken = null;
        try {
            // A CatalystInstance that is not a CatalystInstanceImpl makes field.get throw; the
            // catch logs it and the token stays null.
            Field field = CatalystInstanceImpl.class.getDeclaredField("mMainExecutorToken");
            field.setAccessible(true);
            executorToken = (ExecutorToken) field.get(catalystInstance);
        } catch (Exception e) {
            RNLog.error("BoneBridge", "can not get token:" + e.getMessage());
            e.printStackTrace();
        }

        if (null != catalystInstance && null != executorToken) {
            emitter = new EventEmitter(catalystInstance, executorToken);
        } else {
            RNLog.error("BoneBridge", "can not initialize Bone Bridge");
            return;
        }

        bridgeAdapter = new BridgeAdapter();
        // Assigned before the adapter is passed to BoneBridgeNative, so the adapter is never
        // handed out without its owner.
        bridgeAdapter.bridge = this;
        bridgeNative = new BoneBridgeNative(reactApplicationContext, bridgeAdapter);

        // Activity results are forwarded with their request and result codes; new intents are
        // ignored.
        reactApplicationContext.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

                // The listeners stay registered after onCatalystInstanceDestroy clears
                // bridgeNative, so each callback checks it first.
                if (null != bridgeNative) {
                    bridgeNative.dispatchOnActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        });

        reactApplicationContext.addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                if (null != bridgeNative) {
                    bridgeNative.dispatchOnResume();
                }
            }

            @Override
            public void onHostPause() {
                if (null != bridgeNative) {
                    bridgeNative.dispatchOnPause();
                }
            }

            @Override
            public void onHostDestroy() {
                if (null != bridgeNative) {
                    bridgeNative.dispatchOnDestroy();
                }
            }
        });
    }

    /**
     * Dropping the emitter makes later emits vanish rather than queue; bridgeAdapter and any
     * reload listener are left in place.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        emitter = null;
        if (null != bridgeNative) {
            bridgeNative.destroy();
        }
        bridgeNative = null;
    }

    /**
     * Ignored when initialize failed or the instance was destroyed, since emitter is then null.
     */
    @ReactMethod
    public void registerEventEntry(String methodName) {
        if (null != emitter) {

            emitter.register(methodName);
        }
    }

    /**
     * The callback receives (error, null) on failure or (null, resultMap) on success.
     */
    @ReactMethod
    public void call(String module, String method, ReadableArray args, final Callback callback) {
        BoneCallback boneCallback = new BoneCallback() {
            @Override
            public void success(JSONObject result) {
                // A null result, or one whose conversion throws, reaches JavaScript as an empty
                // map.
                WritableMap writableMap = Arguments.createMap();
                try {
                    if (null != result) {
                        writableMap = ConvertUtils.JSONObject2WritableMap(result);
                    }
                } catch (Exception e) {
                    RNLog.error("BoneBridge", "Exception happen in convert result:");
                    e.printStackTrace();
                }
                callback.invoke(null, writableMap);
            }

            // The shorter overloads fill in "" for localizedMsg and null for extra, so every
            // failure ends in the four-argument form.
            @Override
            public void failed(String code, String message) {
                failed(code, message, "");
            }

            @Override
            public void failed(String code, String message, String localizedMsg) {
                failed(code, message, localizedMsg, null);
            }

            @Override
            public void failed(String code, String message, String localizedMsg, JSONObject extra) {
                WritableMap error = Arguments.createMap();
                error.putString("code", code);
                error.putString("message", message);
                error.putString("localizedMsg", localizedMsg);
                // A failed conversion of extra only drops the "extra" key; code, message and
                // localizedMsg are still sent.
                try {
                    if (null != extra) {
                        error.putMap("extra", ConvertUtils.JSONObject2WritableMap(extra));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.invoke(error, null);
            }

        };

        // If conversion throws, realArgs stays null and JavaScript gets error code "4201" before
        // bridgeNative is consulted.
        Object[] realArgs = null;
        try {
            realArgs = ConvertUtils.ReadableArray2Array(args);
        } catch (Exception e) {

            RNLog.error( "BoneBridge", String.format(Locale.ENGLISH, "failed to parse args, moduleName=%s, methodName=%s, args=%s", module, method, args));
            e.printStackTrace();
        }
        if ( null == realArgs ) {
            boneCallback.failed( "4201", "INVOKE_UNKNOW");
            return;
        }

        // When bridgeNative is null, nothing is dispatched and the callback is never invoked.
        if (null != bridgeNative) {

            bridgeNative.call(module, method, realArgs, boneCallback);
        }
    }

    /**
     * A null params value or a failed conversion yields an empty map rather than null, so
     * JavaScript receives [event, {}] instead of an empty array.
     */
    public void emit(String event, JSONObject params) {

        WritableMap writableMap = Arguments.createMap();
        if (null != params) {
            try {
                writableMap = ConvertUtils.JSONObject2WritableMap(params);
            } catch (Exception e) {
                RNLog.error("BoneBridge", "emit:can not parse to json : " + params);
                e.printStackTrace();
            }
        }
        this.emit(event, writableMap);
    }

    /**
     * After destroy or a failed initialize, events are dropped entirely; otherwise the emitter
     * queues them or sends them.
     */
    public void emit(String event, ReadableMap params) {

        if (null != emitter) {

            emitter.emitEvent(event, params);
        }
    }

    /**
     * Has no effect until initialize has succeeded; a later call replaces the earlier listener.
     */
    public void setReloadHandler(ReloadListener reloadListener) {

        if (null != bridgeAdapter) {
            bridgeAdapter.setReloadListener(reloadListener);
        }
    }
}
