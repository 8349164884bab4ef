/*
 * Forwards hardware key presses to JavaScript, but only for key codes that JavaScript has opted
 * into. JavaScript calls registerKey and unregisterKey to flip entries in a key-code-to-flag map.
 * Callers of onKeyDown and onKeyUp get true only when the key is registered, and in that case an
 * "onKeyEvent" device event is emitted first. The map exists only between initialize and
 * onCatalystInstanceDestroy. Every method that touches it is synchronized on the module.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent;

import android.util.SparseArray;
import android.view.KeyEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

import javax.annotation.Nullable;

public class KeyEventModule extends ReactContextBaseJavaModule {

    /**
     * Maps each key code to an enabled flag. Unregistering stores false instead of removing the
     * entry, so an absent key and a false entry are looked up the same way.
     */
    SparseArray<Boolean> registeredKeys;

    public KeyEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "KeyEvent";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Exposes the event name to JavaScript so its listener subscribes to the same string that
        // emitKeyEvent uses.
        return MapBuilder.<String, Object>of(
                "EventName", "onKeyEvent"
        );
    }

    @Override
    public synchronized void initialize() {
        super.initialize();

        registeredKeys = new SparseArray<>();
    }

    @Override
    public synchronized void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        registeredKeys.clear();
        registeredKeys = null;
    }

    @ReactMethod
    public synchronized void registerKey(int keyCode) {
        registeredKeys.put(keyCode, true);
    }

    @ReactMethod
    public synchronized void unregisterKey(int keyCode) {
        registeredKeys.put(keyCode, false);
    }

    public synchronized boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;

        if (registeredKeys != null) {
            // The default false makes never-registered codes count as unregistered. The comparison
            // with true unboxes the stored Boolean.
            boolean keyRegistered = registeredKeys.get(keyCode, false) == true;

            if (keyRegistered) {
                emitKeyEvent(keyCode, keyEvent);

                handled = true;
            }
        }

        return handled;
    }

    public synchronized boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;

        if (registeredKeys != null) {
            boolean keyRegistered = registeredKeys.get(keyCode, false) == true;

            if (keyRegistered) {
                emitKeyEvent(keyCode, keyEvent);

                handled = true;
            }
        }

        return handled;
    }

    /**
     * Sends one event name for both presses and releases. The eventAction field carries
     * KeyEvent.getAction(), which lets JavaScript tell ACTION_DOWN from ACTION_UP.
     */
    void emitKeyEvent(int keyCode, KeyEvent keyEvent) {
        ReactContext reactContext = getReactApplicationContext();
        if (reactContext != null) {
            DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            if (eventEmitter != null) {
                WritableMap eventArgs = Arguments.createMap();
                eventArgs.putInt("keyCode", keyCode);
                eventArgs.putInt("eventAction", keyEvent.getAction());

                eventEmitter.emit("onKeyEvent", eventArgs);
            }
        }
    }
}
