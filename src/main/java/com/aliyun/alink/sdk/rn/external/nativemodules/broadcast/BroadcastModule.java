/*
 * Exposes to JavaScript one broadcast receiver that listens for a list of intent actions and is
 * registered on the current activity. registerReceiver replaces any receiver already held. The
 * module remembers the activity that holds the registration, so that unregisterReceiver and module
 * teardown remove the receiver from that same activity. Both bridge methods answer through their
 * callback with a JSON string whose result is "success" or "failed".
 */
package com.aliyun.alink.sdk.rn.external.nativemodules.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.aliyun.alink.sdk.rn.external.BroadcastEventReceiver;
import com.aliyun.alink.sdk.rn.external.NoOpCallback;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

import javax.annotation.Nullable;

public class BroadcastModule extends ReactContextBaseJavaModule {

    // 供广播接收器获取模块的上下文
    public static ReactApplicationContext getModuleContext(BroadcastModule module) {
        return module.getReactApplicationContext();
    }

    public BroadcastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Broadcast";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return MapBuilder.<String, Object>of("GLOBAL_EVENT_NAME", "onReceiveBroadcast");
    }

    /**
     * Non-null exactly while a registration is held; it is set together with receiverActivity and
     * cleared together with it.
     */
    private BroadcastReceiver receiver;

    // The activity the receiver was registered on; it must also be used to unregister it.
    private Activity receiverActivity;

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        if (null != receiver) { // 取消注册
            // Teardown has no JavaScript caller waiting, so the result goes to a callback that
            // ignores it.
            unregisterReceiver(new NoOpCallback());
        }
    }

    @ReactMethod
    public void registerReceiver(ReadableArray actions, Callback callback) {
        // Registering needs an activity; without one the call reports failure before anything
        // changes, so an earlier receiver stays registered.
        Activity activity = getCurrentActivity();
        if (null == activity) {
            callback.invoke("{\"result\":\"failed\"}");
            return;
        }

        if (null != receiver) { // 先取消注册之前的
            unregisterReceiver(new NoOpCallback());
        }

        IntentFilter filter = new IntentFilter();
        // Each array entry becomes one action on the filter; an empty array gives a filter with no
        // actions.
        for (int ii = 0, size = actions.size(); ii < size; ++ii) {
            filter.addAction(actions.getString(ii));
        }
        // The receiver is given this module, which it can pass to getModuleContext to reach the
        // React context.
        receiver = new BroadcastEventReceiver(BroadcastModule.this);
        activity.registerReceiver(receiver, filter);
        // Stored so that unregistering uses this activity even if the current activity has changed
        // since.
        receiverActivity = activity;
        callback.invoke("{\"result\":\"success\"}");
    }

    @ReactMethod
    public void unregisterReceiver(Callback callback) {
        if (null == receiver) { // 已经取消注册过
            callback.invoke("{\"result\":\"success\"}");
            return;
        }

        Activity activity = receiverActivity;
        if (null == activity) {
            callback.invoke("{\"result\":\"failed\"}");
            return;
        }

        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // The activity was already destroyed and its registrations removed.
        }
        // Both fields are cleared even when unregistering threw, so the next registerReceiver
        // starts with nothing held.
        receiver = null;
        receiverActivity = null;
        callback.invoke("{\"result\":\"success\"}");
    }
}
