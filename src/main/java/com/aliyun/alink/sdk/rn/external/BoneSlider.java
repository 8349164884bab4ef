/*
 * Maps a real-valued range and step onto the integer ticks of the underlying SeekBar; changing
 * min, max or step recomputes the tick count and position.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.views.slider.ReactSlider;

/**
 * 自定义样式的滑块；取值范围与步长换算成 SeekBar 的刻度（ReactSlider 的同名方法在本包不可见）
 */
public class BoneSlider extends ReactSlider {
    static final int DEFAULT_TOTAL_STEPS = 128;

    double minValue = 0;
    double maxValue = 0;
    double value = 0;
    double step = 0;

    public BoneSlider(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public void setMaxValue(double max) {
        maxValue = max;
        updateAll();
    }

    public void setMinValue(double min) {
        minValue = min;
        updateAll();
    }

    public void setValue(double value) {
        this.value = value;
        updateValue();
    }

    public void setStep(double step) {
        this.step = step;
        updateAll();
    }

    @Override
    public double toRealProgress(int seekBarProgress) {
        // The top tick returns maxValue exactly because the last step may be partial: 0 to 10 with
        // step 3 gives ceil(10/3)=4 ticks, and tick 4 would otherwise read 12.
        if (seekBarProgress == getMax()) {
            return maxValue;
        }
        return seekBarProgress * getStepValue() + minValue;
    }

    void updateAll() {
        setMax(getTotalSteps());
        updateValue();
    }

    void updateValue() {
        // The position is the value's fraction of the range times the tick count, rounded: value 5
        // in 0 to 10 with 4 ticks gives 2.
        setProgress((int) Math.round((value - minValue) / (maxValue - minValue) * getTotalSteps()));
    }

    int getTotalSteps() {
        return (int) Math.ceil((maxValue - minValue) / getStepValue());
    }

    double getStepValue() {
        // Without a positive step, the range splits into 128 ticks, so 0 to 64 steps by 0.5.
        return step > 0 ? step : (maxValue - minValue) / DEFAULT_TOTAL_STEPS;
    }
}
