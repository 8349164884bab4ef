/*
 * Carries a WebView loading-started payload to JavaScript under the name "topLoadingStart",
 * addressed to the view id given at construction.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LoadingStartEvent extends Event<LoadingStartEvent> {
    private WritableMap data;

    public LoadingStartEvent(int viewId, WritableMap data) {
        super(viewId);
        this.data = data;
    }

    @Override
    public String getEventName() {
        return "topLoadingStart";
    }

    /**
     * Returning false keeps every start event distinct, so the zero coalescing key is never used
     * to merge events.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The map given to the constructor is sent as the same reference, so changes made to it
        // before dispatch are visible to JavaScript.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
    }
}
