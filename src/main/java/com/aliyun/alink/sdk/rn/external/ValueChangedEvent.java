/*
 * A boolean change event sent to JavaScript as "onValueChanged", carrying a map with the view tag
 * under "target" and the checked state under "value"; CheckedChangeListener creates it for
 * compound buttons.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class ValueChangedEvent extends Event<ValueChangedEvent> {

  private final boolean value;

  public ValueChangedEvent(int viewId, boolean value) {
    super(viewId);
    this.value = value;
  }

  public boolean getValue() {
    return value;
  }

  @Override
  public String getEventName() {
    return "onValueChanged";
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
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), createEventData());
  }

  private WritableMap createEventData() {
    // For a switch with tag 7 turned on, the map is {target: 7, value: true}, built fresh on each
    // dispatch.
    WritableMap event = Arguments.createMap();
    event.putInt("target", getViewTag());
    event.putBoolean("value", getValue());
    return event;
  }

}
