/*
 * One stateless listener serves every BoneSlider. Each callback reads the view's context and id,
 * then sends a React event carrying the value converted by toRealProgress.
 */
package com.aliyun.alink.sdk.rn.external;

import android.widget.SeekBar;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.slider.ReactSliderEvent;
import com.facebook.react.views.slider.ReactSlidingCompleteEvent;

/**
 * 所有 BoneSlider 共用的监听器：取值变化与拖动结束作为事件发给 JS（不保存单个视图的状态）
 */
public class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // These casts require the SeekBar to be a BoneSlider created with a ReactContext; any
        // other view throws ClassCastException.
        ReactContext reactContext = (ReactContext) seekbar.getContext();
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                new ReactSliderEvent(seekbar.getId(), ((BoneSlider) seekbar).toRealProgress(progress), fromUser));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        ReactContext reactContext = (ReactContext) seekbar.getContext();
        // At drag end the current tick goes through toRealProgress, so a slider at its top tick
        // reports maxValue exactly.
        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                new ReactSlidingCompleteEvent(seekbar.getId(), ((BoneSlider) seekbar).toRealProgress(seekbar.getProgress())));
    }
}
