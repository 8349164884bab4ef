package com.aliyun.alink.sdk.rn.external;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackageV2;
import com.aliyun.alink.alirn.rnpackage.alinkcore.NoneDevPackage;
import com.aliyun.alink.sdk.rn.external.viewmanagers.boneslider.BoneSliderManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.tab.TabAndroidViewManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.rn.JsSide;
import standin.rn.RnTestInstance;
import standin.rn.ShadowArguments;
import standin.rn.ShadowCatalystInstanceImpl;
import standin.rn.ShadowSoLoader;
import standin.rn.ShadowYogaNode;

import static org.junit.Assert.assertEquals;

/**
 * The extension view managers: props set as JS sets them, user changes sent to JS as events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCatalystInstanceImpl.class, ShadowYogaNode.class, JsSide.class},
        instrumentedPackages = {"com.facebook.react.", "com.facebook.soloader.", "com.facebook.yoga.", "com.facebook.jni."})
public class ViewManagersTest {

    ThemedReactContext context;

    @Before
    public void setUp() throws Exception {
        ReactInstanceManager manager = RnTestInstance.start((Application) RuntimeEnvironment.getApplication(),
                new ALinkCorePackageV2(), new NoneDevPackage(), new ALinkExternalPackage());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.onHostResume(activity, null);
        context = new ThemedReactContext((com.facebook.react.bridge.ReactApplicationContext) manager.getCurrentReactContext(), activity);
        JsSide.reset();
    }

    @Test
    public void sliderTakesRangeStepAndValueAndReportsUserChanges() throws Exception {
        BoneSliderManager manager = new BoneSliderManager();
        BoneSlider slider = (BoneSlider) manager.createView(context, null);
        slider.setId(11);
        manager.updateProperties(slider, new ReactStylesDiffMap(JavaOnlyMap.of(
                "minimumValue", 10.0, "maximumValue", 20.0, "step", 2.0, "value", 14.0)));
        assertEquals(5, slider.getMax());
        assertEquals(2, slider.getProgress());

        slider.setProgress(4);
        RnTestInstance.waitFor(() -> JsSide.lastArgs("RCTEventEmitter.receiveEvent") != null);
        Object[] event = JsSide.lastArgs("RCTEventEmitter.receiveEvent");
        assertEquals(11, event[0]);
        assertEquals("topChange", event[1]);
        assertEquals(18.0, ((ReadableMap) event[2]).getDouble("value"), 0.0);
    }

    @Test
    public void tabShowsItemsAndSendsTheChosenOne() throws Exception {
        TabAndroidViewManager manager = new TabAndroidViewManager();
        TabLayout tab = (TabLayout) manager.createView(context, null);
        tab.setId(12);
        manager.updateProperties(tab, new ReactStylesDiffMap(JavaOnlyMap.of(
                "items", JavaOnlyArray.of("Off", "Low", "High"), "selected", 0)));
        assertEquals(3, tab.getChildCount());

        tab.getChildAt(2).performClick();
        RnTestInstance.waitFor(() -> JsSide.lastArgs("RCTEventEmitter.receiveEvent") != null);
        Object[] event = JsSide.lastArgs("RCTEventEmitter.receiveEvent");
        assertEquals("onValueChange", event[1]);
        assertEquals("High", ((ReadableMap) event[2]).getString("value"));
        assertEquals(0xFFFFFFFF, ((TextView) tab.getChildAt(2)).getCurrentTextColor());
    }
}
