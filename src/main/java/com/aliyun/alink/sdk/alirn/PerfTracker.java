/*
 * Collects timing marks, extras and string properties for a load in three lazily created shared
 * trackers: getInstance (also returned by getPreloadTracker), getSharedInstance and
 * getPageTracker. Callers record through recordTime, putExtras and putProperty. The reporters read
 * copies through the getters to build JSON events. reset empties all three maps so a tracker can
 * be reused.
 */
package com.aliyun.alink.sdk.alirn;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerfTracker {
    /**
     * Only loadTimes is a concurrent map; extras and properties are plain HashMaps.
     */
    private ConcurrentHashMap<String, Long> loadTimes = new ConcurrentHashMap<String, Long>(10);
    private Map<String, String> extras = new HashMap<String, String>(10);
    private Map<String, String> properties = new HashMap<String, String>(10);


    static PerfTracker instance;
    static PerfTracker sharedInstance;
    static PerfTracker pageTracker;

    /**
     * Created on the first call and kept in a static field; call reset rather than replacing it to
     * start over.
     */
    public static PerfTracker getInstance() {
        if (null == instance) {
            instance = new PerfTracker();
        }
        return instance;
    }

    public static PerfTracker getSharedInstance() {
        if (null == sharedInstance) {
            sharedInstance = new PerfTracker();
        }
        return sharedInstance;
    }

    /** The tracker of the preload builds, which ErrorReporter.sendPreloadPerformance sends. */
    public static PerfTracker getPreloadTracker() {
        return getInstance();
    }

    /** The tracker of errors in a page's instance, apart from the preload builds. */
    public static PerfTracker getPageTracker() {
        if (null == pageTracker) {
            pageTracker = new PerfTracker();
        }
        return pageTracker;
    }

    public void reset() {
        loadTimes.clear();
        extras.clear();
        properties.clear();
    }

    /**
     * A repeated key is overwritten, so the last call's wall-clock milliseconds win.
     */
    public void recordTime(String key) {
        loadTimes.put(key, System.currentTimeMillis());
    }

    /**
     * Returns a copy, so later records don't change a map already turned into JSON.
     */
    public Map<String, Long> getLoadTimes(){
        return new HashMap<String, Long>(loadTimes);
    }

    /**
     * Merges into the existing extras; an equal key takes the new value.
     */
    public void putExtras(Map<String, String> extras) {
        this.extras.putAll(extras);
    }

    public Map<String, String> getExtras(){
        return new HashMap<String, String>(extras);
    }

    public void putProperty(String key, String value) {
        properties.put(key, value);

    }

    public Map<String, String> getProperties() {
        return new HashMap<String, String>(properties);
    }
}
