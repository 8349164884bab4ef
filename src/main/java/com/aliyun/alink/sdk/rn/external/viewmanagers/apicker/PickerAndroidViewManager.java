/*
 * Exposes PickerView to JS as the component BonePicker. The items and selected props are forwarded
 * to the view. A listener attached in addEventEmitters produces onIdxChange direct events, which
 * sendEvent delivers through RCTEventEmitter keyed by view id. The nested PickerModule is
 * registered as BonePickerModule and defines no methods of its own.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.apicker;

import com.aliyun.alink.sdk.rn.external.PickerSelectionListener;
import com.aliyun.alink.sdk.rn.external.PickerView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

/**
 * 滚轮选择器 BonePicker：items、selected，选中变化发 onIdxChange
 */
public class PickerAndroidViewManager extends SimpleViewManager<PickerView> {

    public static void sendEvent(ThemedReactContext context, int viewId, String eventName, WritableMap data) {
        context.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, eventName, data);
    }

    @Override
    public String getName() {
        return "BonePicker";
    }

    @Override
    protected PickerView createViewInstance(ThemedReactContext context) {
        return new PickerView(context);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext context, PickerView view) {
        // Each view gets its own listener, holding this manager, the view and its context.
        view.setSelectionListener(new PickerSelectionListener(this, view, context));
    }

    @ReactProp(name = "items")
    public void setItems(PickerView view, ReadableArray items) {
        view.setItems(items);
    }

    @ReactProp(name = "selected", defaultInt = 0)
    public void setSelected(PickerView view, int selected) {
        // The default 0 selects the first item when JS omits the prop.
        view.setValue(selected);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Registers onIdxChange as a direct event, so JS receives it through the prop of the same
        // name.
        return MapBuilder.of("onIdxChange", MapBuilder.of("registrationName", "onIdxChange"));
    }

    public static class PickerModule extends ReactContextBaseJavaModule {
        public PickerModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "BonePickerModule";
        }
    }
}
