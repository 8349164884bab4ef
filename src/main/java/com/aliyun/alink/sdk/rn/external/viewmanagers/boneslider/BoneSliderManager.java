/*
 * Supplies a React Native slider view backed by BoneSlider with custom thumb and track drawables.
 * Props from JavaScript set the value, range, step and enabled state on the view. One static
 * SliderChangeListener is attached to every slider, and the only event exported is a direct
 * sliding-complete event. For layout, a shadow node measures a stock ReactSlider once at its
 * natural size and returns that cached size from every later measure call.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.boneslider;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.aliyun.alink.sdk.rn.external.BoneSlider;
import com.aliyun.alink.sdk.rn.external.R;
import com.aliyun.alink.sdk.rn.external.SliderChangeListener;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.slider.ReactSlider;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNodeAPI;

import java.util.Map;

public class BoneSliderManager extends SimpleViewManager<BoneSlider> {

        /**
         * Shared by all slider instances, so anything specific to one slider has to come from the
         * SeekBar passed to its callbacks.
         */
        private static final SeekBar.OnSeekBarChangeListener sliderListener = new SliderChangeListener();

        @Override
        public String getName() {
                // This is the view name React Native's own slider uses, so JavaScript slider
                // components reach this manager when it is registered under that name.
                return "RCTSlider";
        }

        @Override
        public LayoutShadowNode createShadowNodeInstance() {
                return new ReactSliderShadowNode();
        }

        /**
         * Must name the same class that createShadowNodeInstance builds, so that shadow-node props
         * are looked up on the right type.
         */
        @Override
        public Class getShadowNodeClass() {
                return ReactSliderShadowNode.class;
        }

        @SuppressLint("NewApi")
        @Override
        protected BoneSlider createViewInstance(ThemedReactContext context) {
                BoneSlider slider = new BoneSlider(context, null, android.R.attr.seekBarStyle);

                // 设置Thumb和进度条的样式
                try {
                        // The getDrawable overload that takes a theme exists only from Lollipop
                        // on; older versions use the one-argument form, which the NewApi
                        // suppression allows alongside.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                slider.setThumb(context.getResources().getDrawable(R.drawable.rn_slider_progress,
                                                context.getTheme()));
                                slider.setProgressDrawable(
                                                context.getResources().getDrawable(R.drawable.rn_slider_selector_back,
                                                                context.getTheme()));
                        } else {
                                slider.setThumb(context.getResources().getDrawable(R.drawable.rn_slider_progress));
                                slider.setProgressDrawable(
                                                context.getResources().getDrawable(R.drawable.rn_slider_selector_back));
                        }
                } catch (Exception e) {
                        // If a drawable fails to load, the error is only printed and the slider
                        // keeps the look from seekBarStyle.
                        e.printStackTrace();
                }

                return slider;
        }

        @ReactProp(name = "enabled", defaultBoolean = true)
        public void setEnabled(BoneSlider view, boolean enabled) {
                view.setEnabled(enabled);
        }

        @ReactProp(name = "value", defaultDouble = 0d)
        public void setValue(BoneSlider view, double value) {
                // The listener is detached while the value is set, so a value that comes from
                // JavaScript is not reported back as a change, and then it is reattached.
                view.setOnSeekBarChangeListener(null);
                view.setValue(value);
                view.setOnSeekBarChangeListener(sliderListener);
        }

        @ReactProp(name = "minimumValue", defaultDouble = 0d)
        public void setMinimumValue(BoneSlider view, double minimumValue) {
                view.setMinValue(minimumValue);
        }

        /**
         * With no props given, the range is 0 to 1.
         */
        @ReactProp(name = "maximumValue", defaultDouble = 1d)
        public void setMaximumValue(BoneSlider view, double maximumValue) {
                view.setMaxValue(maximumValue);
        }

        @ReactProp(name = "step", defaultDouble = 0d)
        public void setStep(BoneSlider view, double step) {
                view.setStep(step);
        }

        @ReactProp(name = "trackImage")
        public void setTrackImage(BoneSlider view, ReadableMap sources) {
        }

        @Override
        protected void addEventEmitters(ThemedReactContext reactContext, BoneSlider view) {
                // 使用共享的监听器代替ReactSlider默认的监听器
                view.setOnSeekBarChangeListener(sliderListener);
        }

        @Override
        public Map getExportedCustomDirectEventTypeConstants() {
                // Maps the native event name topSlidingComplete to the JavaScript prop
                // onSlidingComplete.
                return MapBuilder.of("topSlidingComplete", MapBuilder.of("registrationName", "onSlidingComplete"));
        }

        /**
         * Sets up a ReactSlider shadow node with the correct measure spec, and measure function.
         */
        static class ReactSliderShadowNode extends LayoutShadowNode implements YogaMeasureFunction {

                private int measuredWidth;
                private int measuredHeight;
                /**
                 * Set after the first measurement; after that the cached width and height are
                 * reused by every measure call.
                 */
                private boolean measured;

                private ReactSliderShadowNode() {
                        // Registers this node as its own Yoga measure function, so layout calls
                        // measure below for this leaf node.
                        setMeasureFunction(this);
                }

                @Override public long measure(
                        YogaNodeAPI node,
                        float width,
                        YogaMeasureMode widthMode,
                        float height,
                        YogaMeasureMode heightMode) {
                        // The first call builds a throwaway ReactSlider and measures it; the
                        // width, height and modes passed in are never used, so the node's size
                        // does not follow the space that is available.
                        if (!measured) {
                                ReactSlider reactSlider = new ReactSlider(getThemedContext(), null,
                                                android.R.attr.seekBarStyle);
                                // In UNSPECIFIED mode the size carried in the spec sets no limit,
                                // so the slider reports its natural size.
                                int spec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                View.MeasureSpec.UNSPECIFIED);
                                reactSlider.measure(spec, spec);
                                measuredWidth = reactSlider.getMeasuredWidth();
                                measuredHeight = reactSlider.getMeasuredHeight();
                                measured = true;
                        }

                        // Packs the cached width and height into the single long value that Yoga
                        // expects.
                        return YogaMeasureOutput.make(measuredWidth, measuredHeight);
                }
        }
}
