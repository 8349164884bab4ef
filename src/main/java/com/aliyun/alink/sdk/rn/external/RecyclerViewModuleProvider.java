/*
 * Supplies RecyclerViewManager.RecyclerViewManagerModule instances through the Provider interface:
 * get() delegates to createModule(), which builds a new module from the stored application context
 * on every call instead of returning a cached instance.
 */
package com.aliyun.alink.sdk.rn.external;

import com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview.RecyclerViewManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import javax.inject.Provider;

class RecyclerViewModuleProvider implements Provider<NativeModule> {
    final ALinkExternalPackage packageRef;
    final ReactApplicationContext context;

    RecyclerViewModuleProvider(ALinkExternalPackage packageRef, ReactApplicationContext context) {
        this.packageRef = packageRef;
        this.context = context;
    }

    @Override
    public NativeModule get() {
        return createModule();
    }

    public NativeModule createModule() {
        return new RecyclerViewManager.RecyclerViewManagerModule(context);
    }
}
