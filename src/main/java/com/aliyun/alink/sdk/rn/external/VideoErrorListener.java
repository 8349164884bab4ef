/*
 * Tells JavaScript when a VideoView's player reports an error by sending an "onStatusError" event
 * through VideoViewManager.sendEvent for the view's id.
 */
package com.aliyun.alink.sdk.rn.external;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.aliyun.alink.sdk.rn.external.viewmanagers.videoview.VideoViewManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.ThemedReactContext;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final VideoViewManager manager;
    final ThemedReactContext context;
    final VideoView view;

    public VideoErrorListener(VideoViewManager manager, ThemedReactContext context, VideoView view) {
        this.manager = manager;
        this.context = context;
        this.view = view;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The payload map is empty, so the what and extra codes do not reach JavaScript.
        VideoViewManager.sendEvent(
                context,
                view.getId(),
                "onStatusError",
                Arguments.createMap());
        // Returning false reports the error as not handled by this listener.
        return false;
    }
}
