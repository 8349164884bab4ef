/*
 * Turns a compound button's checked change into a ValueChangedEvent carrying the button's id and
 * new state, queued on the UIManagerModule event dispatcher.
 */
package com.aliyun.alink.sdk.rn.external;

import android.widget.CompoundButton;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

  public CheckedChangeListener() {
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The button must have been created with a ReactContext; any other context makes this cast
    // throw.
    ReactContext reactContext = (ReactContext)buttonView.getContext();
    EventDispatcher eventDispatcher =
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();

    eventDispatcher.dispatchEvent(new ValueChangedEvent(buttonView.getId(), isChecked));
  }

}
