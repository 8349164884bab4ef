/*
 * Tells JavaScript when a VideoView's player starts or stops buffering, sending "onBufferingStart"
 * or "onBufferingEnd" through VideoViewManager.sendEvent for the view's id.
 */
package com.aliyun.alink.sdk.rn.external;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.aliyun.alink.sdk.rn.external.viewmanagers.videoview.VideoViewManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.ThemedReactContext;

public class VideoInfoListener implements MediaPlayer.OnInfoListener {
    final VideoViewManager manager;
    final ThemedReactContext context;
    final VideoView view;

    public VideoInfoListener(VideoViewManager manager, ThemedReactContext context, VideoView view) {
        this.manager = manager;
        this.context = context;
        this.view = view;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the two buffering codes produce events; every other info code, and the extra value,
        // is ignored.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                VideoViewManager.sendEvent(
                        context,
                        view.getId(),
                        "onBufferingStart",
                        Arguments.createMap());
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                VideoViewManager.sendEvent(
                        context,
                        view.getId(),
                        "onBufferingEnd",
                        Arguments.createMap());
                break;
        }

        // False is returned for every code, including the two that emitted an event.
        return false;
    }
}
