/*
 * Filters downstream pushes and device-list changes, then delivers them to the caller's listeners.
 * The two proxy classes apply the filters: the watched-feature bits and, for pushes, the watched
 * uuids and the listener's method filter. They then post a message to a handler on the
 * DeviceManager looper. MessageHandlerCallback picks that message up and either calls the listener
 * on that looper thread or hands it to the UI thread, as chosen when the listener was set.
 * startWatching registers this object with DeviceManager, and stopWatching unregisters it.
 */
package com.aliyun.alink.business.downstream;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.DeviceManager;
import com.aliyun.alink.linksdk.DownstreamMessage;
import com.aliyun.alink.linksdk.ResultCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

import java.util.HashMap;
import java.util.List;

/**
 * Routes downstream pushes and device-list changes through a handler on the DeviceManager
 * looper, then on to the caller's listeners, optionally on the UI thread.
 */
public class DeviceBusiness {

    private static final String TAG = "DeviceBusiness";
    /**
     * Static, so every DeviceBusiness instance shares one set of feature bits; startWatching on
     * one instance changes what all the others deliver.
     */
    private static int feature = 0;
    /**
     * MSG_BEGIN and MSG_END bound the message codes this class claims in handleMessage, 256
     * through 511 inclusive.
     */
    private static final int MSG_BEGIN = 256;
    private static final int MSG_END = 511;
    private static final int MSG_DOWNSTREAM_COME = MSG_BEGIN + 1;
    private static final int MSG_DOWNSTREAM_DISPATCH = MSG_BEGIN + 2;
    private static final int MSG_DEVICE_LIST_CHANGED = MSG_BEGIN + 3;
    public static final int FEATURE_DOWNSTREAM_WATCHER = 1;
    public static final int FEATURE_DEVICE_LIST_WATCHER = 1 << 1;

    public static interface DeviceListListener {

        void onDeviceListChanged(List<DeviceData> deviceList);

    }

    /**
     * Result callback returned by getDownstreamListenerProxy. A push gets through only if its raw
     * JSON is non-empty, the downstream feature bit is set, the listener's filter accepts its
     * method, and its uuids pass the watch check. It is then queued, not delivered inline.
     */
    class DownstreamListenerProxy implements ResultCallback {

        private boolean needUISafety = false;
        private IOnPushListener listener = null;

        public DownstreamListenerProxy(boolean needUISafety, IOnPushListener listener) {
            this.needUISafety = needUISafety;
            this.listener = listener;
        }

        @Override
        public void onResult(DownstreamMessage downstreamData) {
            if (null == downstreamData || null == this.listener) {
                return;
            }
            if (TextUtils.isEmpty(downstreamData.rawJson)) {
                return;
            }
            if ((feature & FEATURE_DOWNSTREAM_WATCHER) == 0) {
                return;
            }

            // The wrapped listener's filter sees only the method name, and a false result drops
            // the push before any uuid check.
            boolean filterRet = false;
            filterRet = this.listener.filter(downstreamData.method);
            if (!filterRet) {
                return;
            }

            // One watched uuid in the list is enough. Because isWatched treats an empty uuid as
            // watched, a list holding "" always matches. With no uuids at all, a
            // "deviceStatusChangeArray" push (any letter case) is dropped and every other method
            // passes.
            boolean match = false;
            if (null != downstreamData.uuids && !downstreamData.uuids.isEmpty()) {
                for (String uuid : downstreamData.uuids) {
                    if (isWatched(uuid)) {
                        match = true;
                        break;
                    }
                }
            } else {
                if (("deviceStatusChangeArray").equalsIgnoreCase(downstreamData.method)) {
                    match = false;
                } else {
                    match = true;
                }
            }
            if (!match) {
                return;
            }

            // Posted with zero delay, so the listener runs later on the handler's looper, or on
            // the UI thread, instead of on the thread that called onResult.
            Message msg = obtainMessage(MSG_DOWNSTREAM_DISPATCH);
            msg.obj = downstreamData.rawJson;
            sendMessageDelayed(msg, 0);
        }

    }

    /**
     * Device-list callback returned by getDeviceListListenerProxy. It checks only the device-list
     * feature bit, then queues the list for the handler.
     */
    class DeviceListListenerProxy implements DeviceListListener {

        private boolean needUISafety = false;
        private DeviceListListener listener = null;

        public DeviceListListenerProxy(boolean needUISafety, DeviceListListener listener) {
            this.needUISafety = needUISafety;
            this.listener = listener;
        }

        @Override
        public void onDeviceListChanged(List<DeviceData> deviceList) {
            if ((feature & FEATURE_DEVICE_LIST_WATCHER) == 0) {
                return;
            }

            Message msg = obtainMessage(MSG_DEVICE_LIST_CHANGED);
            msg.what = MSG_DEVICE_LIST_CHANGED;
            msg.obj = deviceList;
            // Each change is posted 100 ms later and no earlier queued change is removed, so
            // several quick changes each reach the listener in turn.
            sendMessageDelayed(msg, 100);
        }

    }

    /**
     * Runs on the DeviceManager looper. Each case reads the outer class's current proxy field when
     * it runs, so a listener replaced after a message was queued still receives that message.
     */
    public class MessageHandlerCallback implements Handler.Callback {
        /**
         * Exposes the owning DeviceBusiness to code that holds only the callback.
         */
        public final DeviceBusiness business = DeviceBusiness.this;

        private MessageHandlerCallback() {
        }

        /**
         * Hops to the UI thread through ThreadTools, capturing the body so it can be delivered
         * after this handler call returns.
         */
        private void dispatchDownstreamCommand(final String msg) {
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invokeDownstreamListener(msg);
                }
            });
        }

        private void dispatchDeviceListChange(final int requestLanguage, final boolean requestAll, final boolean includCurrentPage, final List<DeviceData> deviceList) {
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invokeDeviceListListener(requestLanguage, requestAll, includCurrentPage, deviceList);
                }
            });
        }

        /**
         * The needUISafety flag of the current proxy decides the thread for each message. If no
         * proxy is set when the message runs, the message is dropped.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNSTREAM_DISPATCH: {
                    String commandBody = null;
                    commandBody = (String) msg.obj;

                    if (!TextUtils.isEmpty(commandBody)) {
                        if (null != downstreamListenerProxy) {
                            if (downstreamListenerProxy.needUISafety) {
                                dispatchDownstreamCommand(commandBody);
                            } else {
                                invokeDownstreamListener(commandBody);
                            }
                        }
                    }
                }
                break;
                case MSG_DEVICE_LIST_CHANGED: {
                    ALog.d(TAG, "handleMessage(): MSG_DEVICE_LIST_CHANGED");
                    if (null != deviceListListenerProxy) {
                        ALog.d(TAG, "handleMessage(): MSG_DEVICE_LIST_CHANGED: needUISafety: " + deviceListListenerProxy.needUISafety);
                        if (deviceListListenerProxy.needUISafety) {
                            // msg.what is passed as requestLanguage because
                            // invokeDeviceListListener calls the listener only when that argument
                            // equals MSG_DEVICE_LIST_CHANGED.
                            dispatchDeviceListChange(msg.what, false, false, (List<DeviceData>) msg.obj);
                        } else {
                            invokeDeviceListListener(msg.what, false, false, (List<DeviceData>) msg.obj);
                        }
                    }
                }
                break;
                default: {

                }
                break;
            }

            // Returning true for every code from 256 to 511 tells the Handler the message is
            // consumed, even for codes with no case here, so the Handler's own handleMessage is
            // skipped for them.
            return (msg.what >= MSG_BEGIN && msg.what <= MSG_END);
        }

    }

    private HashMap<String, Boolean> watchedUUIDs = new HashMap<String, Boolean>();
    private DownstreamListenerProxy downstreamListenerProxy = null;
    private DeviceListListenerProxy deviceListListenerProxy = null;
    private MessageHandlerCallback messageHandlerCallback = new MessageHandlerCallback();
    /**
     * Created when the instance is built, so DeviceManager must already have a looper by
     * then.
     */
    private Handler messageHandler = new Handler(DeviceManager.getInstance().getLooper(), messageHandlerCallback);

    public DeviceBusiness() {

    }

    /**
     * Once the handler is cleared, obtainMessage builds detached Messages and sendMessageDelayed
     * drops them, so both proxies stop delivering. Nothing here creates a new handler, so this
     * instance stays silent afterwards.
     */
    public void destroy() {
        if (null != messageHandler) {
            messageHandler = null;
            messageHandlerCallback = null;
        }
    }

    /**
     * Replaces the shared bits with only the two known flags in features and registers with
     * DeviceManager if any is set. For example, 3 gives both flags and registers, while 4 gives 0
     * and neither registers nor unregisters.
     */
    public void startWatching(int features) {
        feature = 0;
        if ((features & FEATURE_DOWNSTREAM_WATCHER) != 0) {
            feature = feature | FEATURE_DOWNSTREAM_WATCHER;
        }
        if ((features & FEATURE_DEVICE_LIST_WATCHER) != 0) {
            feature = feature | FEATURE_DEVICE_LIST_WATCHER;
        }
        if (feature != 0) {
            DeviceManager.getInstance().addBusiness(this);
        }
    }

    /**
     * A zero argument unregisters at once and leaves the bits as they were. Otherwise the named
     * flags are cleared, and the instance is unregistered only when no flag remains. For example,
     * bits 3 with argument 1 leave 2 and stay registered.
     */
    public void stopWatching(int features) {
        if (0 == features) {
            DeviceManager.getInstance().removeBusiness(this);
        } else {
            if ((features & FEATURE_DOWNSTREAM_WATCHER) != 0) {
                feature = feature & (~FEATURE_DOWNSTREAM_WATCHER);
            }
            if ((features & FEATURE_DEVICE_LIST_WATCHER) != 0) {
                feature = feature & (~FEATURE_DEVICE_LIST_WATCHER);
            }
            if (feature == 0) {
                DeviceManager.getInstance().removeBusiness(this);
            }
        }
    }

    /**
     * Swaps in a new proxy, or clears it when the listener is null. A proxy obtained earlier keeps
     * posting, and its messages reach whichever listener is current when they are handled.
     */
    public void setDownstreamListener(IOnPushListener downstreamCommandListener, boolean safety) {
        if (null == downstreamCommandListener) {
            downstreamListenerProxy = null;
        } else {
            downstreamListenerProxy = new DownstreamListenerProxy(safety, downstreamCommandListener);
        }

    }

    /**
     * Keys are trimmed before storing, while isWatched looks a uuid up exactly as given.
     */
    public void watch(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            watchedUUIDs.put(uuid.trim(), true);
        }
    }

    public void watch(List<String> uuidList) {
        if (null != uuidList && uuidList.size() > 0) {
            for (String uuid : uuidList) {
                watch(uuid);
            }
        }
    }

    public void unwatch(String uuid) {
        if (!TextUtils.isEmpty(uuid) && !watchedUUIDs.isEmpty()) {
            watchedUUIDs.remove(uuid.trim());
        }
    }

    public void unwatch(List<String> uuidList) {
        if (null != uuidList && uuidList.size() > 0) {
            for (String uuid : uuidList) {
                unwatch(uuid);
            }
        }
    }

    public void unwatchAll() {
        watchedUUIDs.clear();
    }

    /**
     * A null or empty uuid counts as watched. Any other uuid must be a stored key. HashMap accepts
     * a null key in containsKey, so a null uuid does not throw.
     */
    public boolean isWatched(String uuid) {
        boolean ret = false;

        if (TextUtils.isEmpty(uuid)) {
            ret = true;
        }

        if (watchedUUIDs.containsKey(uuid)) {
            ret = true;
        }

        ALog.d(TAG, "isWatched(): ret: " + ret + " / uuid: " + uuid);

        return ret;
    }

    public ResultCallback getDownstreamListenerProxy() {
        return downstreamListenerProxy;
    }

    /**
     * DeviceManager receives this instance only when safety is false, and null in its place
     * otherwise.
     */
    public void updateDeviceList(List<DeviceData> deviceList, boolean safety) {
        DeviceManager.getInstance().setDeviceList(deviceList, safety ? null : this);
    }

    public List<DeviceData> getDeviceList() {
        return DeviceManager.getInstance().getDeviceList(this);
    }

    public void setDeviceListListener(DeviceListListener deviceListListener, boolean safety) {
        if (null == deviceListListener) {
            deviceListListenerProxy = null;
        } else {
            deviceListListenerProxy = new DeviceListListenerProxy(safety, deviceListListener);
        }
    }

    public DeviceListListener getDeviceListListenerProxy() {
        return deviceListListenerProxy;
    }

    /**
     * Reads the listener from the current proxy, so a cleared proxy or an empty message means
     * nothing is delivered.
     */
    public final void invokeDownstreamListener(String msg) {
        IOnPushListener listener = null;
        if (!TextUtils.isEmpty(msg)) {
            if (null != downstreamListenerProxy) {
                listener = downstreamListenerProxy.listener;
            }

            if (null != listener) {
                listener.onCommand(msg);
            }
        }
    }

    /**
     * Only requestLanguage equal to MSG_DEVICE_LIST_CHANGED reaches the listener, which then gets
     * the list exactly as posted, null included.
     */
    public final void invokeDeviceListListener(int requestLanguage, boolean requestAll, boolean includCurrentPage, List<DeviceData> deviceList) {
        DeviceListListener listener = null;
        if (null != deviceListListenerProxy) {
            listener = deviceListListenerProxy.listener;
        }

        ALog.d(TAG, "invokeDeviceListListener(): (null == listener): " + (null == listener));

        if (null != listener) {
            switch (requestLanguage) {
                case MSG_DEVICE_LIST_CHANGED: {
                    listener.onDeviceListChanged(deviceList);
                }

                default: {

                }
            }
        }
    }

    /**
     * Uses the handler's message pool while the handler exists. After destroy it builds a plain
     * Message with the same code so callers still get a usable object.
     */
    private Message obtainMessage(int what) {
        Message ret = null;

        if (null != messageHandler) {
            ret = messageHandler.obtainMessage(what);
        } else {
            ret = new Message();
            ret.what = what;
        }

        return ret;
    }

    /**
     * Without a handler the message is silently dropped.
     */
    private void sendMessageDelayed(Message msg, long delayMillis) {
        if (null != messageHandler) {
            messageHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

}
