/*
 * Sends React Native performance, bundle error, runtime error and low-memory events through the
 * user tracker that RNGlobalConfig holds, using "bone_mobile_rn_" event ids. It matches
 * BoneUserTracker in shape: property JSON goes to ARG2, a second JSON to ARGS, ARG3 stays empty,
 * and PAGE and EVENTID are fixed by track. A failed conversion leaves that string empty but still
 * sends the event.
 */
package com.aliyun.alink.sdk.alirn;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.usertracker.IUserTracker;
import com.aliyun.alink.alirn.usertracker.UserTrackerHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ErrorReporter {

    /**
     * Read once at class initialisation; getUserTracker is asked again on every send.
     */
    static UserTrackerHolder trackerHolder = RNGlobalConfig.getUserTrackerHolder();

    /**
     * Preload timing comes from getInstance, the same object getPreloadTracker returns; load
     * timing comes from getSharedInstance.
     */
    public static void sendPreloadPerformance() {
        sendPerformance("bone_mobile_rn_preload_performance", PerfTracker.getInstance());
    }

    public static void sendLoadPerformance() {
        sendPerformance("bone_mobile_rn_load_performance", PerfTracker.getSharedInstance());
    }

    /**
     * Bundle and runtime errors put the tracker's extras in ARGS, not its load times.
     */
    public static void sendBundleError(PerfTracker tracker) {
        String data = "";
        String map = "";
        try {
            JSONObject propertyObj = new JSONObject(tracker.getProperties());
            data = propertyObj.toString();
            JSONObject obj = new JSONObject(tracker.getExtras());
            map = obj.toString();
        } catch (Exception e) {
            RNLog.error("UserTrackerHelper", "exception happens in sendDownLoadFailed : ");
            e.printStackTrace();
        }
        track("bone_mobile_rn_bundle_error", data, "", map);
    }

    public static void sendRuntimeError(PerfTracker tracker) {
        String data = "";
        String map = "";
        try {
            JSONObject propertyObj = new JSONObject(tracker.getProperties());
            data = propertyObj.toString();
            JSONObject obj = new JSONObject(tracker.getExtras());
            map = obj.toString();
        } catch (Exception e) {
            RNLog.error("UserTrackerHelper", "exception happens in sendRuntimeError : ");
            e.printStackTrace();
        }
        track("bone_mobile_rn_runtime_error", data, "", map);
    }

    /**
     * Bytes from the Java runtime: the "totalMemory" key holds maxMemory, and usedMemory is
     * allocated minus free. 100 MiB allocated with 40 MiB free gives 62914560. Both are cast to
     * int.
     */
    public static void sendLowMemory(PerfTracker tracker) {
        Runtime rt = Runtime.getRuntime();

        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();
        long usedMemory = totalMemory - freeMemory;

        String data = "";
        String map = "";
        try {
            JSONObject propertyObj = new JSONObject(tracker.getProperties());
            data = propertyObj.toString();
            JSONObject obj = new JSONObject();
            obj.put("totalMemory", (int) maxMemory);
            obj.put("usedMemory", (int) usedMemory);
            map = obj.toString();
        } catch (Exception e) {
            RNLog.error("UserTrackerHelper", "exception happens in sendPerformance : ");
            e.printStackTrace();
        }
        track("bone_mobile_rn_low_memory", data, "", map);
    }

    static void sendPerformance(String eventId, PerfTracker tracker) {
        //性能采集
        String data = "";
        String map = "";
        try {
            JSONObject propertyObj = new JSONObject(tracker.getProperties());
            data = propertyObj.toString();
            JSONObject obj = new JSONObject(tracker.getLoadTimes());
            map = obj.toString();
        } catch (Exception e) {
            RNLog.error("UserTrackerHelper", "exception happens in sendPerformance : ");
            e.printStackTrace();
        }
        track(eventId, data, "", map);
    }

    public static void track(String arg1, String arg2, String arg3, String args) {
        trackEvent("UT", "19999", arg1, arg2, arg3, args);
    }

    /**
     * When the holder has no user tracker the send is skipped, but the six-key map is still logged
     * as JSON.
     */
    public static void trackEvent(String page, String eventId, String arg1, String arg2, String arg3, String applicationName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PAGE", page);
        map.put("EVENTID", eventId);
        map.put("ARG1", arg1);
        map.put("ARG2", arg2);
        map.put("ARG3", arg3);
        map.put("ARGS", applicationName);

        IUserTracker userTracker = trackerHolder.getUserTracker();
        if (userTracker != null) {
            userTracker.send(map);
        }

        RNLog.info("UserTrackerHelper", "send():" + (new JSONObject(map)).toString());
    }

}
