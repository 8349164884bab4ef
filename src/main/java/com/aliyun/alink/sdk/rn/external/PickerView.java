/*
 * A wheel picker over string labels: setItems loads them, value changes report the chosen label
 * and index to the SelectionListener, and getCurrentData reads the selection for JS.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.widget.NumberPicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * 滚轮选择器：选中项变化时通知 SelectionListener
 */
public class PickerView extends NumberPicker {

    public interface SelectionListener {
        void onSelected(String selectedText, int idx);
    }

    String[] items = new String[0];
    SelectionListener selectionListener;

    public PickerView(Context context) {
        super(context);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Nothing is reported when the index has no label, as when no items are loaded and
                // only value 0 exists.
                if (selectionListener != null && newVal < items.length) {
                    selectionListener.onSelected(items[newVal], newVal);
                }
            }
        });
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setItems(ReadableArray array) {
        String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getString(i);
        }
        // The old labels are dropped before the range changes, and the new ones are applied
        // afterwards, so labels and range never differ in size.
        setDisplayedValues(null);
        items = values;
        setMinValue(0);
        setMaxValue(Math.max(0, values.length - 1));
        if (values.length > 0) {
            setDisplayedValues(values);
        }
    }

    public WritableMap getCurrentData() {
        WritableMap data = Arguments.createMap();
        int idx = getValue();
        data.putInt("idx", idx);
        // An index beyond the loaded labels reads as an empty value instead of throwing.
        data.putString("value", idx < items.length ? items[idx] : "");
        return data;
    }
}
