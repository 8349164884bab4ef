/*
 * Registers four native modules with React Native and adds no JavaScript modules or view managers.
 * A new instance of each module is created every time createNativeModules is called, so per-module
 * state, such as BoneBootStrap's load-completion future, belongs to the context that asked.
 */
package com.aliyun.alink.alirn.rnpackage.alinkcore;

import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBridge;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.hotloader.HotLoaderModule;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.keyevent.KeyEventModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 开发模式与第一版预加载使用的核心 package：BoneBootStrap、BoneBridge、第一版 HotLoader 与按键模块
 */
public class ALinkCorePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The capacity of 4 matches the four modules added, and the list keeps the order in which
        // they are added.
        List<NativeModule> modules = new ArrayList<>(4);
        modules.add(new BoneBootStrap(reactContext));
        modules.add(new BoneBridge(reactContext));
        modules.add(new HotLoaderModule(reactContext));
        modules.add(new KeyEventModule(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // Empty immutable lists: this package contributes no JavaScript modules and no view
        // managers.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
