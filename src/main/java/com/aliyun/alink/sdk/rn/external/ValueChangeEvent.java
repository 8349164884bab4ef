/*
 * A string-valued change event sent to JavaScript as "onValueChange", carrying a map with the view
 * tag under "target" and the text under "value".
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ValueChangeEvent extends Event<ValueChangeEvent> {
    private String text;

    public ValueChangeEvent(int viewId, long timestampMs, String text) {
        super(viewId);
        this.text = text;
    }

    @Override
    public String getEventName() {
        return "onValueChange";
    }

    /**
     * The coalescing key is always 0, so all instances share a single key.
     */
    @Override
    public short getCoalescingKey() {
        return 0;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The payload map is built fresh at dispatch time, not at construction.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), createEventData());
    }

    private WritableMap createEventData() {
        // For a tab layout with tag 12 and text "Week", the map is {target: 12, value: "Week"}.
        WritableMap event = Arguments.createMap();
        event.putInt("target", getViewTag());
        event.putString("value", text);
        return event;
    }
}
