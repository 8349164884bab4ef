/*
 * Wraps the platform VideoView as the React Native component BoneVideoView. The src prop loads a
 * path and the paused prop switches between pause and start. Four listener objects attached to
 * each view report player callbacks, and the static sendEvent helper delivers an event with its
 * data to the JS element identified by a view id. Dropping the view stops playback, and the
 * exported map lists the five direct event names JS can subscribe to.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.videoview;

import android.widget.VideoView;

import com.aliyun.alink.sdk.rn.external.VideoCompletionListener;
import com.aliyun.alink.sdk.rn.external.VideoErrorListener;
import com.aliyun.alink.sdk.rn.external.VideoInfoListener;
import com.aliyun.alink.sdk.rn.external.VideoPreparedListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

/**
 * 视频播放 BoneVideoView：src、paused；播放器状态作为事件发给 JS
 */
public class VideoViewManager extends SimpleViewManager<VideoView> {

    /**
     * Goes through RCTEventEmitter, so eventName has to be one of the keys in
     * getExportedCustomDirectEventTypeConstants for JS to map it to a prop.
     */
    public static void sendEvent(ThemedReactContext context, int viewId, String eventName, WritableMap data) {
        context.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, eventName, data);
    }

    @Override
    public String getName() {
        return "BoneVideoView";
    }

    @Override
    protected VideoView createViewInstance(ThemedReactContext context) {
        return new VideoView(context);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext context, VideoView view) {
        view.setOnPreparedListener(new VideoPreparedListener(this, context, view));
        view.setOnCompletionListener(new VideoCompletionListener(this, context, view));
        view.setOnErrorListener(new VideoErrorListener(this, context, view));
        view.setOnInfoListener(new VideoInfoListener(this, context, view));
    }

    @ReactProp(name = "src")
    public void setSrc(VideoView view, String src) {
        view.setVideoPath(src);
    }

    @ReactProp(name = "paused", defaultBoolean = false)
    public void setPaused(VideoView view, boolean paused) {
        // With the default false, the first prop pass calls start(), and VideoView holds that
        // request until the video is prepared.
        if (paused) {
            view.pause();
        } else {
            view.start();
        }
    }

    @Override
    public void onDropViewInstance(VideoView view) {
        // Releases the player when React removes the view, so playback does not outlive the
        // element.
        view.stopPlayback();
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                "onPrepared", MapBuilder.of("registrationName", "onPrepared"),
                "onCompleted", MapBuilder.of("registrationName", "onCompleted"),
                "onStatusError", MapBuilder.of("registrationName", "onStatusError"),
                "onBufferingStart", MapBuilder.of("registrationName", "onBufferingStart"),
                "onBufferingEnd", MapBuilder.of("registrationName", "onBufferingEnd"));
    }

    /**
     * A native module that only registers the name BoneVideoViewModule and declares no methods
     * callable from JS.
     */
    public static class VideoViewModule extends ReactContextBaseJavaModule {
        public VideoViewModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "BoneVideoViewModule";
        }
    }
}
