/*
 * Supplies VideoViewManager.VideoViewModule instances through the Provider interface: get()
 * delegates to createModule(), which builds a new module from the stored application context on
 * every call instead of returning a cached instance.
 */
package com.aliyun.alink.sdk.rn.external;

import com.aliyun.alink.sdk.rn.external.viewmanagers.videoview.VideoViewManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import javax.inject.Provider;

class VideoViewModuleProvider implements Provider<NativeModule> {
    final ALinkExternalPackage packageRef;
    final ReactApplicationContext context;

    VideoViewModuleProvider(ALinkExternalPackage packageRef, ReactApplicationContext context) {
        this.packageRef = packageRef;
        this.context = context;
    }

    @Override
    public NativeModule get() {
        return createModule();
    }

    public NativeModule createModule() {
        return new VideoViewManager.VideoViewModule(context);
    }
}
