/*
 * Relays picker selections to JavaScript as "onIdxChange" events, sent through
 * PickerAndroidViewManager.sendEvent for the picker's view id.
 */
package com.aliyun.alink.sdk.rn.external;

import com.aliyun.alink.sdk.rn.external.viewmanagers.apicker.PickerAndroidViewManager;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;

public class PickerSelectionListener implements PickerView.SelectionListener {
    final PickerAndroidViewManager manager;
    final PickerView picker;
    final ThemedReactContext context;

    public PickerSelectionListener(PickerAndroidViewManager manager, PickerView picker, ThemedReactContext context) {
        this.manager = manager;
        this.picker = picker;
        this.context = context;
    }

    @Override
    public void onSelected(String selectedText, int idx) {
        // The payload is read from picker.getCurrentData at the moment of selection, rather than
        // built from the selectedText and idx arguments.
        WritableMap value = picker.getCurrentData();

        PickerAndroidViewManager.sendEvent(
                context,
                picker.getId(),
                "onIdxChange",
                value
        );
    }
}
