/*
 * Tells JavaScript when a VideoView's media is prepared by sending an "onPrepared" event through
 * VideoViewManager.sendEvent for the view's id.
 */
package com.aliyun.alink.sdk.rn.external;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.aliyun.alink.sdk.rn.external.viewmanagers.videoview.VideoViewManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.ThemedReactContext;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoViewManager manager;
    final ThemedReactContext context;
    final VideoView view;

    public VideoPreparedListener(VideoViewManager manager, ThemedReactContext context, VideoView view) {
        this.manager = manager;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The payload map is empty; only the event name and the view id carry meaning.
        VideoViewManager.sendEvent(
                context,
                view.getId(),
                "onPrepared",
                Arguments.createMap());
    }
}
