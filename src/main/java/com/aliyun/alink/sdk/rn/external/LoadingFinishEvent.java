/*
 * Carries a WebView loading-finished payload to JavaScript under the name "topLoadingFinish",
 * addressed to the view id given at construction.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LoadingFinishEvent extends Event<LoadingFinishEvent> {
    private WritableMap data;

    public LoadingFinishEvent(int viewId, WritableMap data) {
        super(viewId);
        this.data = data;
    }

    @Override
    public String getEventName() {
        return "topLoadingFinish";
    }

    /**
     * Returning false keeps every finish event distinct, so the zero coalescing key is never used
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
