/*
 * Starts a React Native instance under Robolectric with the app's packages and shadowed native
 * parts, wraps its context in a ThemedReactContext over a set-up activity, and then creates each
 * extension view manager's view directly. Props go in through updateProperties as a
 * ReactStylesDiffMap built from JavaOnlyMap, and events sent to JS are read back from JsSide by
 * module and method name. setUp resets JsSide before each test, so lastArgs, calls and args hold
 * only that test's calls. Where an event may come later, RnTestInstance.waitFor polls until it is
 * there.
 */
package com.aliyun.alink.sdk.rn.external;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextPaint;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackageV2;
import com.aliyun.alink.alirn.rnpackage.alinkcore.NoneDevPackage;
import com.aliyun.alink.sdk.rn.external.viewmanagers.apicker.PickerAndroidViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.boneslider.BoneSliderManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont.BoneReactTextShadowNode;
import com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview.RecyclerViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.tab.TabAndroidViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.videoview.VideoViewManager;
import com.aliyun.alink.sdk.rn.external.viewmanagers.webview.ReactWebViewManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.SizeMonitoringFrameLayout;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.text.CustomStyleSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.rn.JsSide;
import standin.rn.RnTestInstance;
import standin.rn.ShadowArguments;
import standin.rn.ShadowCatalystInstanceImpl;
import standin.rn.ShadowSoLoader;
import standin.rn.ShadowYogaNode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The extension view managers: props set as JS sets them, user changes sent to JS as events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCatalystInstanceImpl.class, ShadowYogaNode.class, JsSide.class},
        instrumentedPackages = {"com.facebook.react.", "com.facebook.soloader.", "com.facebook.yoga.", "com.facebook.jni."})
public class ViewManagersTest {

    // The context each view is created with, built in setUp from the instance's current React
    // context and the set-up activity.
    ThemedReactContext context;

    @Before
    public void setUp() throws Exception {
        // The three packages are the modules and view managers the instance loads; the
        // UIManagerModule used by the icon font test comes from this instance.
        ReactInstanceManager manager = RnTestInstance.start((Application) RuntimeEnvironment.getApplication(),
                new ALinkCorePackageV2(), new NoneDevPackage(), new ALinkExternalPackage());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host makes the activity the instance's current one before any view is made.
        manager.onHostResume(activity, null);
        context = new ThemedReactContext((com.facebook.react.bridge.ReactApplicationContext) manager.getCurrentReactContext(), activity);
        // Cleared after start-up so calls made while the instance loaded are not taken for a
        // test's events.
        JsSide.reset();
    }

    @Test
    public void sliderTakesRangeStepAndValueAndReportsUserChanges() throws Exception {
        BoneSliderManager manager = new BoneSliderManager();
        BoneSlider slider = (BoneSlider) manager.createView(context, null);
        slider.setId(11);
        // Range 10 to 20 with step 2 gives max (20 - 10) / 2 = 5, and value 14 gives progress (14
        // - 10) / 2 = 2.
        manager.updateProperties(slider, new ReactStylesDiffMap(JavaOnlyMap.of(
                "minimumValue", 10.0, "maximumValue", 20.0, "step", 2.0, "value", 14.0)));
        assertEquals(5, slider.getMax());
        assertEquals(2, slider.getProgress());

        // Progress 4 maps back to 10 + 4 × 2 = 18, sent as topChange for the view id 11.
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
        // Each item becomes one child view, so three items give three children.
        assertEquals(3, tab.getChildCount());

        // Clicking the third child sends onValueChange with that item's text, and the chosen
        // child's text color becomes 0xFFFFFFFF.
        tab.getChildAt(2).performClick();
        RnTestInstance.waitFor(() -> JsSide.lastArgs("RCTEventEmitter.receiveEvent") != null);
        Object[] event = JsSide.lastArgs("RCTEventEmitter.receiveEvent");
        assertEquals("onValueChange", event[1]);
        assertEquals("High", ((ReadableMap) event[2]).getString("value"));
        assertEquals(0xFFFFFFFF, ((TextView) tab.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void tabChosenAfterItsItemsShrankBelowTheSelectedOne() throws Exception {
        TabAndroidViewManager manager = new TabAndroidViewManager();
        TabLayout tab = (TabLayout) manager.createView(context, null);
        // Each prop comes in its own update: selected 2 is stored for three items, then the items
        // shrink to two, so the stored selection has no child any more.
        manager.updateProperties(tab, new ReactStylesDiffMap(JavaOnlyMap.of("items", JavaOnlyArray.of("Off", "Low", "High"))));
        manager.updateProperties(tab, new ReactStylesDiffMap(JavaOnlyMap.of("selected", 2)));
        manager.updateProperties(tab, new ReactStylesDiffMap(JavaOnlyMap.of("items", JavaOnlyArray.of("Off", "On"))));

        // Clicking the first child must still mark it chosen even though the earlier selection
        // points past the new list.
        tab.getChildAt(0).performClick();
        assertEquals(0xFFFFFFFF, ((TextView) tab.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void pickerShowsItemsAndSendsTheRolledToOne() throws Exception {
        PickerAndroidViewManager manager = new PickerAndroidViewManager();
        PickerView picker = (PickerView) manager.createView(context, null);
        picker.setId(13);
        manager.updateProperties(picker, new ReactStylesDiffMap(JavaOnlyMap.of(
                "items", JavaOnlyArray.of("Low", "Mid", "High"), "selected", 1)));
        // Three items give a max value of 2, the last index, and selected 1 becomes the current
        // value.
        assertEquals(2, picker.getMaxValue());
        assertEquals(1, picker.getValue());

        // what the wheel calls when the user rolls it
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 2), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The event is read without waiting, so it is expected to reach JsSide during
        // setValueInternal itself; it carries both the index 2 and that item's text.
        Object[] event = JsSide.lastArgs("RCTEventEmitter.receiveEvent");
        assertEquals(13, event[0]);
        assertEquals("onIdxChange", event[1]);
        assertEquals(2, ((ReadableMap) event[2]).getInt("idx"));
        assertEquals("High", ((ReadableMap) event[2]).getString("value"));
    }

    @Test
    public void videoPlaysItsSourceAndReportsThePlayerStates() throws Exception {
        VideoViewManager manager = new VideoViewManager();
        VideoView video = (VideoView) manager.createView(context, null);
        video.setId(14);
        // With src set and paused false, the view is given the path and put into the started
        // state.
        manager.updateProperties(video, new ReactStylesDiffMap(JavaOnlyMap.of("src", "http://127.0.0.1:1/cam.mp4", "paused", false)));
        assertEquals("http://127.0.0.1:1/cam.mp4", shadowOf(video).getVideoPath());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The player callbacks are fired directly through the shadow: prepared is expected to send
        // onPrepared, and an error to send onStatusError, each with the view id 14.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("onPrepared", JsSide.lastArgs("RCTEventEmitter.receiveEvent")[1]);
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("onStatusError", JsSide.lastArgs("RCTEventEmitter.receiveEvent")[1]);
        assertEquals(14, JsSide.lastArgs("RCTEventEmitter.receiveEvent")[0]);
    }

    @Test
    public void recyclerViewTurnsHorizontal() {
        RecyclerViewManager manager = new RecyclerViewManager();
        RecyclerView list = (RecyclerView) manager.createView(context, null);
        // The cast expects the list's layout manager to be a LinearLayoutManager, which the
        // horizontal prop turns to horizontal orientation.
        manager.updateProperties(list, new ReactStylesDiffMap(JavaOnlyMap.of("horizontal", true)));
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
    }

    @Test
    public void webViewLoadsItsSourceAndSendsLoadingEvents() throws Exception {
        ReactWebViewManager manager = new ReactWebViewManager();
        WebView web = (WebView) manager.createView(context, null);
        web.setId(15);
        // the page loads and Android calls the page client back
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // Setting source loads its uri; at least two calls to JS are then expected,
        // topLoadingStart first and topLoadingFinish second with view id 15 and that URL.
        manager.updateProperties(web, new ReactStylesDiffMap(JavaOnlyMap.of(
                "source", JavaOnlyMap.of("uri", "http://127.0.0.1:1/help.html"))));
        assertEquals("http://127.0.0.1:1/help.html", shadowOf(web).getLastLoadedUrl());
        RnTestInstance.waitFor(() -> JsSide.calls.size() >= 2);
        assertEquals("topLoadingStart", JsSide.args.get(0)[1]);
        Object[] finish = JsSide.args.get(1);
        assertEquals(15, finish[0]);
        assertEquals("topLoadingFinish", finish[1]);
        assertEquals("http://127.0.0.1:1/help.html", ((ReadableMap) finish[2]).getString("url"));
    }

    @Test
    public void iconFontShowsTheGlyphInTheIconFontFromAssets() throws Exception {
        // as BoneKitSDK sets it at start
        BoneReactTextShadowNode.setFontFamilyForIconFont("alink_iconfont_20170630");
        UIManagerModule ui = context.getNativeModule(UIManagerModule.class);
        SizeMonitoringFrameLayout root = new SizeMonitoringFrameLayout(context);
        // The measured root gets its tag from UIManagerModule, and the icon view takes the next
        // one, rootTag + 1, as its only child.
        int rootTag = ui.addMeasuredRootView(root);
        ui.createView(rootTag + 1, "BoneIconFont", rootTag, JavaOnlyMap.of("iconFont", "&#xe600;"));
        ui.setChildren(rootTag, JavaOnlyArray.of(rootTag + 1));
        // onBatchComplete flushes the queued create and setChildren so the views are built;
        // waitFor then polls until the root has a child with text.
        ui.onBatchComplete();
        RnTestInstance.waitFor(() -> root.getChildCount() > 0 && ((TextView) root.getChildAt(0)).length() > 0);

        Spanned text = (Spanned) ((TextView) root.getChildAt(0)).getText();
        assertEquals("\ue600", text.toString());
        TextPaint paint = new TextPaint();
        // Applying the glyph's CustomStyleSpan to a new paint gives the typeface that span sets,
        // whose family name is the asset path fonts/alink_iconfont_20170630.ttf built from the
        // name set at the top.
        text.getSpans(0, 1, CustomStyleSpan.class)[0].updateDrawState(paint);
        assertEquals("fonts/alink_iconfont_20170630.ttf", shadowOf(paint.getTypeface()).getFontDescription().getFamilyName());
    }
}
