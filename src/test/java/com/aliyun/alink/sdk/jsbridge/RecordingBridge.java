package com.aliyun.alink.sdk.jsbridge;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The JS side of the bridge in tests: records callback results and emitted events. */
public class RecordingBridge implements IJSBridge {
    public Activity activity;
    public final List<String> events = new ArrayList<>();
    public final List<JSONObject> eventParams = new ArrayList<>();

    @Override
    public synchronized void emit(String event, JSONObject params) {
        events.add(event);
        eventParams.add(params);
        notifyAll();
    }

    @Override
    public Activity getCurrentActivity() {
        return activity;
    }

    @Override
    public void reload() {
    }

    /** One call's outcome. */
    public static class Result implements BoneCallback {
        public JSONObject success;
        public String code;
        public String message;
        public boolean done;

        @Override
        public synchronized void success(JSONObject result) {
            success = result;
            done = true;
            notifyAll();
        }

        @Override
        public void failed(String code, String message) {
            failed(code, message, "", null);
        }

        @Override
        public void failed(String code, String message, String localizedMsg) {
            failed(code, message, localizedMsg, null);
        }

        @Override
        public synchronized void failed(String code, String message, String localizedMsg, JSONObject extra) {
            this.code = code;
            this.message = message;
            done = true;
            notifyAll();
        }

        public synchronized Result await(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (!done && System.currentTimeMillis() < end) {
                wait(50);
            }
            return this;
        }
    }
}
