/*
 * Lets JavaScript read and set the volume of Android audio streams. getConstants publishes the
 * AudioManager stream type ids under their names, and JavaScript passes one of those ids back to
 * setVolume or getVolume. Each method looks up the system AudioManager on every call, and the
 * module keeps no state between calls.
 */
package com.aliyun.alink.sdk.rn.external.nativemodules.volume;

import android.content.Context;
import android.media.AudioManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;

import java.util.Map;

import javax.annotation.Nullable;

public class VolumeModule extends ReactContextBaseJavaModule {

        public VolumeModule(ReactApplicationContext reactContext) {
                super(reactContext);
        }

        @Override public String getName() {
                return "Volume";
        }

        @Nullable
        @Override
        public Map<String, Object> getConstants() {
                // The values are the platform's integer stream ids, so callers should pass these
                // constants rather than numbers of their own.
                return MapBuilder.<String, Object>builder()
                                 .put("STREAM_VOICE_CALL", AudioManager.STREAM_VOICE_CALL)
                                 .put("STREAM_SYSTEM", AudioManager.STREAM_SYSTEM)
                                 .put("STREAM_RING", AudioManager.STREAM_RING)
                                 .put("STREAM_MUSIC", AudioManager.STREAM_MUSIC)
                                 .put("STREAM_ALARM", AudioManager.STREAM_ALARM)
                                 .put("STREAM_NOTIFICATION", AudioManager.STREAM_NOTIFICATION)
                                 .put("STREAM_DTMF", AudioManager.STREAM_DTMF)
                                 .build();
        }

        @ReactMethod
        public void setVolume(int streamType, int value) {
                AudioManager audioManager = (AudioManager) getReactApplicationContext()
                                .getSystemService(Context.AUDIO_SERVICE);
                // value is an index on that stream's own scale, whose top getVolume reports; flags
                // 0 asks for no volume panel and no feedback sound.
                audioManager.setStreamVolume(streamType, value, 0);
        }

        @ReactMethod
        public void getVolume(int streamType, Callback callback) {
                AudioManager audioManager = (AudioManager) getReactApplicationContext()
                                .getSystemService(Context.AUDIO_SERVICE);

                int maximumVoice = audioManager.getStreamMaxVolume(streamType);
                int currentVoice = audioManager.getStreamVolume(streamType);

                // The callback gets the maximum first and the current level second; for example,
                // (15, 7) means level 7 of 15.
                callback.invoke(maximumVoice, currentVoice);
        }

}
