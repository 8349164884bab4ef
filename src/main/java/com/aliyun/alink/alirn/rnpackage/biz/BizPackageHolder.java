/*
 * Collects business ReactPackages in the order they are added. On request it returns one composite
 * package that asks each collected package in turn and joins their native modules, JS modules and
 * view managers into single lists.
 */
package com.aliyun.alink.alirn.rnpackage.biz;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务 package 的集合，getBizPackage 返回把它们合在一起的一个 package（没有时为空 package）
 */
public class BizPackageHolder {
    final List<ReactPackage> packages = new ArrayList<>(2);

    public void addBizPackage(ReactPackage reactPackage) {
        // Null packages are dropped here, so the composite never calls a null entry.
        if (reactPackage != null) {
            packages.add(reactPackage);
        }
    }

    public ReactPackage getBizPackage() {
        // Copying the list fixes the composite's contents: packages added later appear only in
        // packages returned by a later getBizPackage call.
        final List<ReactPackage> bizPackages = new ArrayList<>(packages);
        return new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                // If package A gives [m1] and package B gives [m2, m3], the result is [m1, m2,
                // m3]; with no packages the result is an empty list.
                List<NativeModule> modules = new ArrayList<>();
                for (ReactPackage reactPackage : bizPackages) {
                    modules.addAll(reactPackage.createNativeModules(reactContext));
                }
                return modules;
            }

            @Override
            public List<Class<? extends JavaScriptModule>> createJSModules() {
                List<Class<? extends JavaScriptModule>> modules = new ArrayList<>();
                for (ReactPackage reactPackage : bizPackages) {
                    modules.addAll(reactPackage.createJSModules());
                }
                return modules;
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                List<ViewManager> managers = new ArrayList<>();
                for (ReactPackage reactPackage : bizPackages) {
                    managers.addAll(reactPackage.createViewManagers(reactContext));
                }
                return managers;
            }
        };
    }
}
