/*
 * Adds extra React Native native modules and view managers to the host app's React instance.
 * getNativeModules returns ModuleSpecs wrapping providers, so each module is built only when its
 * provider is asked. createViewManagers instead builds every manager directly on each call. The
 * picker, video and list module classes are nested inside their view managers.
 */
package com.aliyun.alink.sdk.rn.external;

import com.aliyun.alink.sdk.rn.external.nativemodules.broadcast.BroadcastModule;
import com.aliyun.alink.sdk.rn.external.nativemodules.colorPicker.ColorPickerModule;
import com.aliyun.alink.sdk.rn.external.nativemodules.volume.VolumeModule;
import com.aliyun.alink.sdk.rn.external.viewmanagers.apicker.PickerAndroidViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.boneslider.BoneSliderManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont.IconFontViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview.RecyclerViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.tab.TabAndroidViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.videoview.VideoViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.webview.ReactWebViewManager;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

/**
 * 业务扩展 package：取色、选择器、视频、列表、音量、广播模块，以及扩展的 view manager
 */
public class ALinkExternalPackage extends LazyReactPackage {

    /**
     * Each ModuleSpec pairs a module class with a Provider; the volume and broadcast providers
     * below build a fresh module around the same ReactApplicationContext each time get runs.
     */
    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        // A capacity of six matches the six specs added below.
        List<ModuleSpec> modules = new ArrayList<>(6);
        modules.add(new ModuleSpec(ColorPickerModule.class, new ColorPickerModuleProvider(this, context)));
        modules.add(new ModuleSpec(PickerAndroidViewManager.PickerModule.class, new PickerModuleProvider(this, context)));
        modules.add(new ModuleSpec(VideoViewManager.VideoViewModule.class, new VideoViewModuleProvider(this, context)));
        modules.add(new ModuleSpec(RecyclerViewManager.RecyclerViewManagerModule.class, new RecyclerViewModuleProvider(this, context)));
        // The anonymous providers capture the context parameter, which is why that parameter is
        // declared final.
        modules.add(new ModuleSpec(VolumeModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new VolumeModule(context);
            }
        }));
        modules.add(new ModuleSpec(BroadcastModule.class, new Provider<NativeModule>() {
            @Override
            public NativeModule get() {
                return new BroadcastModule(context);
            }
        }));
        return modules;
    }

    /**
     * No JS modules are exposed to native code, so an immutable empty list is returned.
     */
    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    /**
     * Seven new manager instances are built per call; the name each one returns from getName is
     * the component name that JS uses.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>(7);
        managers.add(new IconFontViewManager());
        managers.add(new BoneSliderManager());
        managers.add(new PickerAndroidViewManager());
        managers.add(new VideoViewManager());
        managers.add(new RecyclerViewManager());
        managers.add(new ReactWebViewManager());
        managers.add(new TabAndroidViewManager());
        return managers;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // 反射 getReactModuleInfoProvider
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
