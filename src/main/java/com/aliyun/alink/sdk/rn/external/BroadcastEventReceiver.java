/*
 * Forwards Android broadcasts to JavaScript as "onReceiveBroadcast" device events, using the React
 * context that BroadcastModule.getModuleContext returns for the module passed in at construction.
 * Each received intent becomes a map holding its action, its data string and, when present, its
 * extras converted from the Bundle.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aliyun.alink.sdk.rn.external.nativemodules.broadcast.BroadcastModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class BroadcastEventReceiver extends BroadcastReceiver {
    final BroadcastModule module;

    public BroadcastEventReceiver(BroadcastModule module) {
        super();
        this.module = module;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // When no React context comes back, the broadcast is dropped and nothing is emitted.
        ReactContext reactContext = BroadcastModule.getModuleContext(module);
        if (reactContext != null) {
            WritableMap args = Arguments.createMap();
            args.putString("action", intent.getAction());
            // A missing data URI is sent as an empty string, so JavaScript always finds a "data"
            // key.
            args.putString("data", intent.getDataString() == null ? "" : intent.getDataString());
            // The "args" key is left out entirely when the intent carries no extras.
            if (intent.getExtras() != null) {
                args.putMap("args", Arguments.fromBundle(intent.getExtras()));
            }
            DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = reactContext.getJSModule
                    (DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            if (jsModule != null) {
                jsModule.emit("onReceiveBroadcast", args);
            }
        }
    }
}
