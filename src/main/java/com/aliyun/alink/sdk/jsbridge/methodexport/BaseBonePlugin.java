package com.aliyun.alink.sdk.jsbridge.methodexport;

import android.content.Context;
import android.content.Intent;

import com.aliyun.alink.sdk.jsbridge.IJSBridge;

/**
 * Base of the JS plugins. BoneBridgeNative creates one instance per bridge on the first call,
 * calls onInitialize, then forwards the page's lifecycle to it.
 */
public abstract class BaseBonePlugin {

    protected Context context;
    protected IJSBridge jsBridge;

    public void onInitialize(Context context, IJSBridge jsBridge) {
        this.context = context;
        this.jsBridge = jsBridge;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called once when the bridge is destroyed.
     */
    public void destroy() {
    }
}
