/*
 * Keeps caller listeners for downstream commands, tunnel disconnects and session state, each
 * mapped to an adapter that is the object actually registered with EventDispatcher. Register
 * methods create the map on first use, skip listeners already present and register the new
 * adapter. Unregister methods look the adapter up, remove it from EventDispatcher and drop the
 * entry. All map work happens under this instance's lock. A blocked flag and an application
 * context are also stored, and the context is static.
 */
package com.aliyun.alink.business.downstream;

import android.content.Context;

import com.aliyun.alink.linksdk.DisconnectCallback;
import com.aliyun.alink.linksdk.ConnectionStateAdapter;
import com.aliyun.alink.linksdk.DownstreamPushAdapter;
import com.aliyun.alink.linksdk.SessionCallback;
import com.aliyun.alink.linksdk.SessionStateAdapter;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IConnectionStateListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.INetSessionStateListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

import java.util.HashMap;

public class DownStreamBusiness {

    private static final String TAG = "DownStreamBusiness";

    /** application context */
    private static Context context = null;

    /** 是否挂起 */
    private boolean blocked = false;

    /** 下行命令监听列表：外部监听设置的列表 */
    private HashMap<IDownstreamCommandListener, IOnPushListener> commandDownListeners = null;
    /** 通道断开监听列表：外部监听设置的列表 */
    private HashMap<DisconnectCallback, IConnectionStateListener> commandDisconnectListeners = null;
    /** session(接口)状态监听列表：外部监听设置的列表 */
    private HashMap<SessionCallback, INetSessionStateListener> sessionListeners = null;

    /**
     * The holder class creates the shared instance on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final DownStreamBusiness INSTANCE = new DownStreamBusiness();
    }

    /**
     * The constructor is public, so other instances can exist beside the shared one. Each keeps
     * its own maps and blocked flag but shares the static context.
     */
    public DownStreamBusiness() {
        super();
    }

    public static DownStreamBusiness getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Stores the context statically, so a later call from any instance replaces it for all of
     * them.
     */
    public void init(Context ctx) {
        context = ctx;
    }

    /**
     * The flag is only stored and read back here. Each adapter is created with a reference to this
     * object.
     */
    public void block(boolean block) {
        blocked = block;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * A null listener is ignored. The safe flag is passed through to EventDispatcher unchanged.
     */
    public void registerDownstreamCommandListener(IDownstreamCommandListener listener, boolean safe) {
        if (null != listener) {
            synchronized (this) {
                if (null == commandDownListeners) {
                    commandDownListeners = new HashMap<IDownstreamCommandListener, IOnPushListener>();
                }
                // Keyed by the caller's listener, so registering it again, even with a different
                // safe value, keeps the first adapter and its setting.
                if (!commandDownListeners.containsKey(listener)) {
                    IOnPushListener proxyListener = new DownstreamPushAdapter(this, listener);
                    commandDownListeners.put(listener, proxyListener);
                    EventDispatcher.getInstance().registerOnPushListener(proxyListener, safe);
                }
            }
        }
    }

    /**
     * Removes both the EventDispatcher registration and the map entry, so the same listener can be
     * registered again later. The map itself is kept even when it becomes empty.
     */
    public void unregisterDownstreamCommandListener(IDownstreamCommandListener listener) {
        synchronized (this) {
            if (null != listener && null != commandDownListeners) {
                if (commandDownListeners.containsKey(listener)) {
                    IOnPushListener proxyListener = commandDownListeners.get(listener);
                    EventDispatcher.getInstance().unregisterOnPushListener(proxyListener);
                    commandDownListeners.remove(listener);
                }
            }
        }
    }

    /**
     * Follows the same pattern as the command listeners, using ConnectionStateAdapter and
     * EventDispatcher's tunnel-state registration.
     */
    public void registerDisconnectCommandListener(DisconnectCallback listener, boolean safe) {
        if (null != listener) {
            synchronized (this) {
                if (null == commandDisconnectListeners) {
                    commandDisconnectListeners = new HashMap<DisconnectCallback, IConnectionStateListener>();
                }
                if (!commandDisconnectListeners.containsKey(listener)) {
                    IConnectionStateListener proxyListener = new ConnectionStateAdapter(this, listener);
                    commandDisconnectListeners.put(listener, proxyListener);
                    EventDispatcher.getInstance().registerOnTunnelStateListener(proxyListener, safe);
                }
            }
        }
    }

    /**
     * Unregisters the stored adapter, not the caller's callback, because the adapter is what
     * EventDispatcher holds.
     */
    public void unregisterDisconnectCommandListener(DisconnectCallback listener) {
        synchronized (this) {
            if (null != listener && null != commandDisconnectListeners) {
                if (commandDisconnectListeners.containsKey(listener)) {
                    IConnectionStateListener proxyListener = commandDisconnectListeners.get(listener);
                    EventDispatcher.getInstance().unregisterOnTunnelStateListener(proxyListener);
                    commandDisconnectListeners.remove(listener);
                }
            }
        }
    }

    /**
     * Follows the same pattern for session state, using SessionStateAdapter and EventDispatcher's
     * net-session registration.
     */
    public void registerSessionStateListener(SessionCallback listener, boolean safe) {
        if (null != listener) {
            synchronized (this) {
                if (null == sessionListeners) {
                    sessionListeners = new HashMap<SessionCallback, INetSessionStateListener>();
                }
                if (!sessionListeners.containsKey(listener)) {
                    INetSessionStateListener proxyListener = new SessionStateAdapter(this, listener);
                    sessionListeners.put(listener, proxyListener);
                    EventDispatcher.getInstance().registerNetSessionStateListener(proxyListener, safe);
                }
            }
        }
    }

    /**
     * Unknown or null callbacks are ignored.
     */
    public void unregisterSessionStateListener(SessionCallback listener) {
        synchronized (this) {
            if (null != listener && null != sessionListeners) {
                if (sessionListeners.containsKey(listener)) {
                    INetSessionStateListener proxyListener = sessionListeners.get(listener);
                    EventDispatcher.getInstance().unregisterNetSessionStateListener(proxyListener);
                    sessionListeners.remove(listener);
                }
            }
        }
    }

    /**
     * 获取应用上下文
     *
     * @return context 应用上下文
     */
    static Context getContext() {
        // Returns null until init has been called.
        return context;
    }

}
