/*
 * Supplies one lazily built native module, PerformanceTrackerModule, and declares the
 * BoneBootStrap JavaScript module from the javascriptmodules package, with no view managers. The
 * BoneBootStrap here is a JavaScript module interface, a different class from the native module
 * with the same simple name used in ALinkCorePackageV2.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore;

import com.aliyun.alink.alirn.rnpackage.alinkcore.javascriptmodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.performance.PerformanceTrackerModule;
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

/**
 * 包含Native模块 全部不需要在开发环境中提供的Native模块
 */
public class NoneDevPackage extends LazyReactPackage {
    public NoneDevPackage() {
    }

    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        // Capacity 10 is larger than the single spec added and only affects the first allocation.
        final List<ModuleSpec> modules = new ArrayList<>(10);
        modules.add(new ModuleSpec(
            PerformanceTrackerModule.class,
            new Provider<NativeModule>() {
                public NativeModule createPerformanceTrackerModule() {
                    return new PerformanceTrackerModule(context);
                }

                @Override
                public NativeModule get() {
                    return createPerformanceTrackerModule();
                }
            }
        ));

        return modules;
    }


    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // The explicit type witness makes singletonList return the wildcard list type that the
        // method's return type requires.
        return Collections.<Class<? extends JavaScriptModule>>singletonList(BoneBootStrap.class);
    }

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
