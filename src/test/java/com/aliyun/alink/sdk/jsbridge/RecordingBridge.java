/*
 * Plays the JS side of the bridge in tests: emit appends each event name and its params to two
 * lists, getCurrentActivity returns whatever activity a test sets, and call runs one plugin call
 * with a fresh Result and waits until it is marked done. Result is the callback, and success and
 * the four-argument failed are the only places that set its fields; both are synchronized, as is
 * emit.
 */
package com.aliyun.alink.sdk.jsbridge;

import android.app.Activity;

import com.dalnotra.DalnotraSmart.AppTestSupport;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The JS side of the bridge in tests: records callback results and emitted events. */
public class RecordingBridge implements IJSBridge {
    public Activity activity;
    /**
     * events and eventParams are filled together, so the same index gives an event and its params.
     */
    public final List<String> events = new ArrayList<>();
    public final List<JSONObject> eventParams = new ArrayList<>();

    @Override
    public synchronized void emit(String event, JSONObject params) {
        events.add(event);
        eventParams.add(params);
    }

    @Override
    public Activity getCurrentActivity() {
        return activity;
    }

    @Override
    public void reload() {
    }

    /** Calls a plugin's method as JS does and runs the main looper until it answers (10 s at most). */
    public static Result call(BoneBridgeNative bridge, String module, String method, Object... args) throws Exception {
        final Result r = new Result();
        bridge.call(module, method, args, r);
        // r is passed as the callback, so whichever of success or failed runs first sets done and
        // ends the wait.
        AppTestSupport.waitUntil(() -> r.done);
        return r;
    }

    /** One call's outcome. */
    public static class Result implements BoneCallback {
        public JSONObject success;
        public String code;
        public String message;
        /**
         * Set by both success and failure, so a test can tell that an answer came even when
         * success is still null.
         */
        public boolean done;

        @Override
        public synchronized void success(JSONObject result) {
            success = result;
            done = true;
        }

        @Override
        public void failed(String code, String message) {
            // The shorter failed overloads forward with an empty localized message and no extra;
            // only code and message are kept, the rest is dropped.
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
        }
    }
}
