/*
 * Hands the persistent channel's events to the listeners registered for them: 1 connected,
 * 2 disconnected, 3 a pushed message, 4 login needed, 5 session effective, 6 session invalid.
 * A listener registered as safe hears it on the main thread. A push goes to each push listener
 * whose filter takes the push's method.
 */
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide singleton holding one listener map per listener kind; each value records whether
 * that listener asked for main-thread delivery.
 */
public class EventDispatcher {
    private static final String TAG = "EventDispatcher";
    private static final EventDispatcher instance = new EventDispatcher();

    /**
     * Concurrent maps let listeners register or unregister while a broadcast iterates; a listener
     * registered twice keeps one entry with the latest safe flag.
     */
    private final Map<IOnPushListener, Boolean> pushListeners = new ConcurrentHashMap<>();
    private final Map<IConnectionStateListener, Boolean> tunnelListeners = new ConcurrentHashMap<>();
    private final Map<INetSessionStateListener, Boolean> sessionListeners = new ConcurrentHashMap<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * Null listeners are ignored rather than stored, since ConcurrentHashMap rejects null keys.
     */
    public void registerOnPushListener(IOnPushListener listener, boolean safe) {
        if (listener != null) {
            pushListeners.put(listener, safe);
        }
    }

    public void unregisterOnPushListener(IOnPushListener listener) {
        if (listener != null) {
            pushListeners.remove(listener);
        }
    }

    public void registerOnTunnelStateListener(IConnectionStateListener listener, boolean safe) {
        if (listener != null) {
            tunnelListeners.put(listener, safe);
        }
    }

    public void unregisterOnTunnelStateListener(IConnectionStateListener listener) {
        if (listener != null) {
            tunnelListeners.remove(listener);
        }
    }

    public void registerNetSessionStateListener(INetSessionStateListener listener, boolean safe) {
        if (listener != null) {
            sessionListeners.put(listener, safe);
        }
    }

    public void unregisterNetSessionStateListener(INetSessionStateListener listener) {
        if (listener != null) {
            sessionListeners.remove(listener);
        }
    }

    /**
     * Runs on the caller's thread; each listener is either called inline or posted to the main
     * thread, so with mixed listeners the order of delivery is not fixed. Events outside 1 to 6
     * are logged and dropped.
     */
    public void BroadcastMessage(final int event, final String message) {
        ALog.d(TAG, "BroadcastMessage(), event=" + event);
        if (event == 1 || event == 2) {
            for (final Map.Entry<IConnectionStateListener, Boolean> entry : tunnelListeners.entrySet()) {
                // Each runnable captures its own entry, so a deferred call still reaches the
                // listener this loop iteration saw.
                dispatch(entry.getValue(), new Runnable() {
                    @Override
                    public void run() {
                        if (event == 1) {
                            entry.getKey().onConnected();
                        } else {
                            entry.getKey().onDisconnect();
                        }
                    }
                });
            }
        } else if (event == 3) {
            // method stays null when the message is not JSON, parses to null, or lacks a method
            // field; the push is still offered to each filter with null, so each filter decides
            // whether to accept such pushes.
            String method = null;
            try {
                JSONObject json = JSON.parseObject(message);
                method = json == null ? null : json.getString("method");
            } catch (Exception e) {
                ALog.e(TAG, "BroadcastMessage(), bad push", e);
            }
            for (final Map.Entry<IOnPushListener, Boolean> entry : pushListeners.entrySet()) {
                // The filter is asked on the broadcasting thread even when onCommand is later
                // posted to the main thread.
                if (entry.getKey().filter(method)) {
                    dispatch(entry.getValue(), new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onCommand(message);
                        }
                    });
                }
            }
        } else if (event >= 4 && event <= 6) {
            for (final Map.Entry<INetSessionStateListener, Boolean> entry : sessionListeners.entrySet()) {
                dispatch(entry.getValue(), new Runnable() {
                    @Override
                    public void run() {
                        if (event == 4) {
                            entry.getKey().onNeedLogin();
                        } else if (event == 5) {
                            entry.getKey().onSessionEffective();
                        } else {
                            entry.getKey().onSessionInvalid();
                        }
                    }
                });
            }
        }
    }

    /**
     * Safe listeners run later on the UI thread through ThreadTools; others run synchronously, so
     * an exception from one propagates out of BroadcastMessage and skips the listeners that
     * remain.
     */
    private void dispatch(boolean safe, Runnable runnable) {
        if (safe) {
            ThreadTools.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
}
