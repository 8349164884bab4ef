/*
 * Exposes TabLayout to React Native as the component BoneTab. React creates one TabLayout per
 * element, forwards the items array and the selected index to it, and attaches a
 * TabItemClickListener to report taps. The only event this manager exports is onValueChange, as a
 * direct event delivered to the element's own onValueChange prop.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.tab;

import com.aliyun.alink.sdk.rn.external.TabItemClickListener;
import com.aliyun.alink.sdk.rn.external.TabLayout;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

/**
 * 分段选项卡 BoneTab：items、selected，点击发 onValueChange
 */
public class TabAndroidViewManager extends SimpleViewManager<TabLayout> {

    @Override
    public String getName() {
        // The JS side looks up this native view by exactly this name.
        return "BoneTab";
    }

    @Override
    protected TabLayout createViewInstance(ThemedReactContext context) {
        return new TabLayout(context);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext context, TabLayout view) {
        view.setOnItemClick(new TabItemClickListener(this, view, context));
    }

    @ReactProp(name = "items")
    public void setItems(TabLayout view, ReadableArray items) {
        view.setItems(items);
    }

    /**
     * When JS omits the prop or removes it, React passes -1 here.
     */
    @ReactProp(name = "selected", defaultInt = -1)
    public void setSelected(TabLayout view, int selected) {
        view.setSelected(selected);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of("onValueChange", MapBuilder.of("registrationName", "onValueChange"));
    }
}
