/*
 * Supplies PickerAndroidViewManager.PickerModule instances through the Provider interface: get()
 * delegates to createModule(), which builds a new module from the stored application context on
 * every call instead of returning a cached instance.
 */
package com.aliyun.alink.sdk.rn.external;

import com.aliyun.alink.sdk.rn.external.viewmanagers.apicker.PickerAndroidViewManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import javax.inject.Provider;

class PickerModuleProvider implements Provider<NativeModule> {
    final ALinkExternalPackage packageRef;
    final ReactApplicationContext context;

    PickerModuleProvider(ALinkExternalPackage packageRef, ReactApplicationContext context) {
        this.packageRef = packageRef;
        this.context = context;
    }

    @Override
    public NativeModule get() {
        return createModule();
    }

    public NativeModule createModule() {
        return new PickerAndroidViewManager.PickerModule(context);
    }
}
