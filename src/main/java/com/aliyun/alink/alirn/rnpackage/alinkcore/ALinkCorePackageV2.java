/*
 * Registers four native modules with React Native as lazily created specs. Each ModuleSpec pairs a
 * module class with a Provider that builds the module on the given ReactApplicationContext only
 * when its get is called. The package declares no JavaScript modules and no view managers. Module
 * metadata comes from the reflection-based lookup in LazyReactPackage.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore;

import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModuleV2;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent.KeyEventModule;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

public class ALinkCorePackageV2 extends LazyReactPackage {
    public ALinkCorePackageV2() {
    }

    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        // Capacity 4 matches the four specs added below.
        final List<ModuleSpec> modules = new ArrayList<>(4);

        // Each Provider captures the final context parameter, and get builds a new module on every
        // call; the provider itself keeps no instance.
        modules.add(new ModuleSpec(
            BoneBootStrap.class,
            new Provider<NativeModule>() {
                public NativeModule createBootStrapModule() {
                    return new BoneBootStrap(context);
                }

                @Override
                public NativeModule get() {
                    return createBootStrapModule();
                }
            }
        ));

        modules.add(new ModuleSpec(
            BoneBridge.class,
            new Provider<NativeModule>() {
                public NativeModule createBoneBridgeModule() {
                    return new BoneBridge(context);
                }

                @Override
                public NativeModule get() {
                    return createBoneBridgeModule();
                }
            }
        ));


        modules.add(new ModuleSpec(
            HotLoaderModuleV2.class,
            new Provider<NativeModule>() {
                public NativeModule createHotLoaderModule() {
                    return new HotLoaderModuleV2(context);
                }

                @Override
                public NativeModule get() {
                    return createHotLoaderModule();
                }
            }
        ));


        // 按键事件模块
        modules.add(new ModuleSpec(
            KeyEventModule.class,
            new Provider<NativeModule>() {
                // Builds the module inline rather than through a helper method, with the same
                // effect as the other providers.
                @Override
                public NativeModule get() {
                    return new KeyEventModule(context);
                }
            }
        ));

        return modules;
    }


    /**
     * Empty: this package adds no JavaScript modules of its own.
     */
    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    /**
     * No view managers, so the package contributes no native UI components.
     */
    @Override
    public List<ModuleSpec> getViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // 反射 getReactModuleInfoProvider
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }

}
