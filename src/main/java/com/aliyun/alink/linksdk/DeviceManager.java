/*
 * Keeps a per-user cache of the device list and fans out cloud pushes to every registered
 * DeviceBusiness, doing all parsing and notifying on one private looper thread. A push arrives in
 * PushListener, is queued as code 4097, then parsed into a DownstreamMessage with its method and
 * affected uuids and handed to each business's downstream listener. Login changes and the get/set
 * cache methods post code 4099 after 100 ms, which calls every business's device-list listener
 * except the one that caused the change. getInstance() must create the singleton first, since that
 * starts the thread and registers the push and login listeners, and sending is a no-op until the
 * thread has built its handler.
 */
package com.aliyun.alink.linksdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.downstream.DeviceBusiness;
import com.aliyun.alink.business.downstream.DeviceData;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginStatusListener;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceManager {

    /**
     * Cached device list for userId; null means nothing is cached. It is cleared whenever the
     * logged-in user changes or logs out.
     */
    private List<DeviceData> deviceList = null;
    /**
     * User id the cached list belongs to, compared with AlinkLoginBusiness's current id to detect
     * a user switch.
     */
    private String userId = null;
    private HashMap<String, DeviceData> deviceMap = null;

    private PushListener pushListener = null;
    private LoginStatusListener loginListener = null;
    /**
     * Registered businesses, guarded by their own monitor and iterated only through copies, so a
     * listener can add or remove businesses during a callback without a
     * ConcurrentModificationException.
     */
    private List<DeviceBusiness> businesses = null;

    private LooperThread looperThread = null;

    private static volatile DeviceManager instance = null;

    /**
     * Owns the background Looper; push parsing and list-change notification run only here, one
     * message at a time.
     */
    class LooperThread extends Thread {
        class MessageHandler extends Handler {
            public MessageHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                ALog.d("DeviceBusinessHelper", "handleMessage(): what: " + Integer.toHexString(msg.what));

                // Codes outside this range are ignored, and inside it only 4097 and 4099 act; any
                // exception they throw is logged so the loop keeps running.
                if (4096 <= msg.what && 39321 >= msg.what) {
                    try {
                        switch (msg.what) {
                            // raw downstream push data
                            case 4097:
                                if (null != msg.obj) {
                                    parseDownstream((String) msg.obj);
                                }
                                break;
                            // device list changed
                            case 4099:
                                // obj is the business to skip, or null to notify all of them.
                                notifyDeviceListListener((DeviceBusiness) msg.obj);
                                break;
                        }
                    } catch (Exception e) {
                        ALog.e("DeviceBusinessHelper", "handleMessage()", e);
                    }
                }
            }

        }

        private MessageHandler handler = null;
        private Looper looper = null;

        private LooperThread() {
        }

        /**
         * handler and looper stay null until this runs on the new thread, so before then
         * sendMessageDelayed does nothing and getLooper returns null.
         */
        @Override
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new MessageHandler(Looper.myLooper());
            Looper.loop();
        }

        public void sendMessageDelayed(Message msg, long delayMillis) {
            if (null != handler) {
                handler.sendMessageDelayed(msg, delayMillis);
            }
        }

        public Message obtainMessage(int what) {
            // Takes a Message from the handler's pool when a handler exists, otherwise a plain
            // Message; what is set either way.
            Message msg = (null != handler) ? handler.obtainMessage(what) : new Message();
            msg.what = what;
            return msg;
        }

        public Looper getLooper() {
            return looper;
        }

    }

    class PushListener implements IOnPushListener {
        private PushListener() {
        }

        @Override
        public void onCommand(String packData) {
            // Empty pushes are dropped; the rest are queued with no delay so JSON parsing and
            // listener calls run on the looper thread, not on the pushing thread.
            if (!TextUtils.isEmpty(packData) && (null != looperThread)) {
                Message msg = looperThread.obtainMessage(4097);
                msg.obj = packData;
                looperThread.sendMessageDelayed(msg, 0);
            }
        }

        @Override
        public boolean filter(String packId) {
            // Returns true for every pack id.
            return true;
        }
    }

    class LoginStatusListener implements IAlinkLoginStatusListener {
        private LoginStatusListener() {
        }

        @Override
        public void onLoginChanged(boolean isLogin) {
            synchronized (DeviceManager.this) {
            // The isLogin argument is not used; the current state is read from AlinkLoginBusiness
            // instead.
            if (AlinkLoginBusiness.getInstance().isLogin()) {
                ALog.d("DeviceBusinessHelper", "onUserInfoChangedEvent(): LoginBusiness.isLogin(): true");

                String newUserId = AlinkLoginBusiness.getInstance().getUserID();
                // Only a different non-null id clears the cache and notifies, so logging back in
                // as the same user keeps the cached list; obj stays null, so every business is
                // notified.
                if ((null != newUserId) && (!newUserId.equals(userId))) {
                    deviceList = null;
                    Message msg = new Message();
                    msg.what = 4099;
                    postMessage(msg, 100);
                }
                userId = newUserId;
            } else {
                ALog.d("DeviceBusinessHelper", "onUserInfoChangedEvent(): LoginBusiness.isLogin(): false");
                // On logout, listeners hear of it only if the cache held devices; an empty or null
                // cache is dropped silently.
                if ((null != deviceList) && (deviceList.size() > 0)) {
                    Message msg = new Message();
                    msg.what = 4099;
                    postMessage(msg, 100);
                }
                userId = null;
                deviceList = null;
            }
            }
        }
    }

    /**
     * Construction and listener registration happen once, under the class lock; later calls return
     * the existing instance.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    DeviceManager manager = new DeviceManager();

                    manager.registerListeners();
                    instance = manager;
                }
            }
        }

        return instance;
    }

    /**
     * Holds this instance's lock and then the businesses lock while each business's downstream
     * listener runs, all receiving the same message object.
     */
    private synchronized void dispatchDownstream(DownstreamMessage message) {
        if (null != message) {
            if (null != businesses) {
                synchronized (businesses) {
                    List<DeviceBusiness> copyBusinessSet = new ArrayList<DeviceBusiness>();
                    copyBusinessSet.addAll(businesses);

                    for (DeviceBusiness business : copyBusinessSet) {
                        try {
                            business.getDownstreamListenerProxy().onResult(message);
                        } catch (Exception e) {
                            ALog.e("DeviceBusinessHelper", "dispatchDownstream()", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the uuids a push concerns, or null if none. Single-device methods read params.uuid;
     * the array method walks params from last to first, so params [{uuid:"a"},{uuid:" b "}] gives
     * ["b","a"], trimmed. An entry whose uuid is empty still creates the list, so an empty list
     * can come back. On a parse error the exception is logged and whatever was collected so far is
     * returned.
     */
    private List<String> getUUIDs(JSONObject root, DownstreamMessage message) {
        List<String> uuids = null;

        if ((null != message) && (null != root) && (!TextUtils.isEmpty(message.rawJson))) {
            String uuid = null;
            try {
                if ("deviceStatusChange".equalsIgnoreCase(message.method) ||
                        "open.callback.unify.deviceStatusChange".equalsIgnoreCase(message.method) ||
                        "attachSubDevice".equalsIgnoreCase(message.method) ||
                        "detachSubDevice".equalsIgnoreCase(message.method)) {
                    JSONObject params = root.getJSONObject("params");
                    if (null != params) {
                        uuid = params.getString("uuid");
                    }

                    if (!TextUtils.isEmpty(uuid)) {
                        uuids = new ArrayList<String>();
                        uuids.add(uuid.trim());
                    }
                } else if ("deviceStatusChangeArray".equalsIgnoreCase(message.method)) {
                    JSONArray params = root.getJSONArray("params");

                    // Starts at the last index; a missing params array gives -1 and skips the
                    // loop.
                    int cnt = (null != params) ? (params.size() - 1) : (-1);
                    while (cnt >= 0) {
                        JSONObject deviceStatus = params.getJSONObject(cnt);
                        if ((null != deviceStatus) && (deviceStatus.containsKey("uuid"))) {
                            if (null == uuids) {
                                uuids = new ArrayList<String>();
                            }

                            uuid = deviceStatus.getString("uuid");
                            if (!TextUtils.isEmpty(uuid)) {
                                uuids.add(uuid.trim());
                            }
                        }

                        --cnt;
                    }
                }
            } catch (Exception e) {
                ALog.e("DeviceBusinessHelper", "getUUIDs()", e);
            }
        }

        return uuids;
    }

    /**
     * Passes the current deviceList, possibly null, to each business's list listener except the
     * given one; one listener's exception is logged and does not stop the others.
     */
    private void notifyDeviceListListener(DeviceBusiness except) {
        if (null != businesses) {
            synchronized (businesses) {
                if (!businesses.isEmpty()) {
                    List<DeviceBusiness> copyBusinessSet = new ArrayList<DeviceBusiness>();
                    copyBusinessSet.addAll(businesses);

                    ALog.d("DeviceBusinessHelper", "notifyDeviceListListener(): businessSet.size()" + copyBusinessSet.size());

                    for (DeviceBusiness business : copyBusinessSet) {
                        if (except != business) {
                            DeviceBusiness.DeviceListListener listener = business.getDeviceListListenerProxy();
                            if (null != listener) {
                                try {
                                    listener.onDeviceListChanged(deviceList);
                                } catch (Exception e) {
                                    ALog.e("DeviceBusinessHelper", "notifyDeviceListListener()", e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes through the singleton's thread; if there is no instance or thread, nothing is sent.
     */
    private void postMessage(Message message, long delayed) {
        if (null != instance) {
            if (null != instance.looperThread) {
                instance.looperThread.sendMessageDelayed(message, delayed);
            }
        }
    }

    private void parseDownstream(String packData) {
        if (!TextUtils.isEmpty(packData)) {
            try {
                JSONObject root = JSON.parseObject(packData);

                DownstreamMessage message = new DownstreamMessage();
                message.method = root.getString("method");
                // rawJson must be set before getUUIDs, which returns null when it is empty.
                message.rawJson = packData;
                message.uuids = getUUIDs(root, message);

                dispatchDownstream(message);
            } catch (Exception e) {
                ALog.e("DeviceBusinessHelper", "parseDownstream()", e);
            }
        }
    }

    /**
     * Starts the looper thread right away; listeners are registered separately by getInstance
     * after construction.
     */
    private DeviceManager() {
        deviceMap = new HashMap<String, DeviceData>();
        pushListener = new PushListener();
        loginListener = new LoginStatusListener();
        businesses = new ArrayList<DeviceBusiness>();

        // 启动线程
        looperThread = new LooperThread();
        looperThread.start();
    }

    /**
     * Subscribes to all downstream pushes and to login changes; a failure is only logged, leaving
     * the manager without those events.
     */
    public void registerListeners() {
        synchronized (this) {
            try {
                ALog.d("DeviceBusinessHelper", "DeviceManager()");

                // 订阅下行消息通道
                EventDispatcher.getInstance().registerOnPushListener(pushListener, false);

                // 订阅登录状态
                AlinkLoginBusiness.getInstance().registerLoginListener(loginListener, true);
            } catch (Exception e) {
                ALog.e("DeviceBusinessHelper", "DeviceManager()", e);
            }
        }
    }

    public void addBusiness(DeviceBusiness business) {
        if (null != business) {
            synchronized (businesses) {
                if (!businesses.contains(business)) {
                    businesses.add(business);
                }
            }
        }
    }

    public void removeBusiness(DeviceBusiness business) {
        if ((null != business) && (null != businesses)) {
            synchronized (businesses) {
                businesses.remove(business);
            }
        }
    }

    /**
     * Falls back to the main looper while the background thread has not yet prepared its own.
     */
    public Looper getLooper() {
        Looper looper = null;
        if (null != looperThread) {
            synchronized (looperThread) {
                looper = looperThread.getLooper();
            }
        }

        return (null != looper) ? looper : Looper.getMainLooper();
    }

    /**
     * Returns the cache only for a logged-in user whose non-empty id equals userId. When logged
     * out, the cache and id are cleared with no notification. For a different user the id is
     * adopted, and if the old cache held devices it is cleared and a 4099 message skipping except
     * is posted 100 ms later; the result is then null, so the caller must fetch again.
     */
    public synchronized List<DeviceData> getDeviceList(DeviceBusiness except) {
        List<DeviceData> ret = null;

        if (!AlinkLoginBusiness.getInstance().isLogin()) {
            userId = null;
            deviceList = null;
        } else {
            String newUserId = AlinkLoginBusiness.getInstance().getUserID();
            if ((null != newUserId) && (newUserId.length() > 0) && newUserId.equals(userId)) {
                ret = deviceList;
            } else {
                userId = newUserId;
                if ((null != deviceList) && (deviceList.size() > 0)) {
                    deviceList = null;
                    Message msg = new Message();
                    msg.what = 4099;
                    msg.obj = except;
                    postMessage(msg, 100);
                }
            }

            ALog.d("DeviceBusinessHelper", "getDeviceList(): ret.size(): " + ((null != ret) ? ret.size() : "null"));
        }

        return ret;
    }

    /**
     * Stores a fetched list and posts a 4099 notification that skips except, 100 ms later, only
     * when something changed. When logged out or with no id, the new list is discarded and the
     * cache cleared, with a notification only if it held devices. For a new user the list is taken
     * and always announced; for the same user it is taken only when DeviceData.compare returns
     * false.
     */
    public synchronized void setDeviceList(List<DeviceData> deviceList, DeviceBusiness except) {
        ALog.d("DeviceBusinessHelper", "setDeviceList(): newData.size(): " + ((null != deviceList) ? deviceList.size() : "null"));

        boolean isChanged = false;
        String newUserId = AlinkLoginBusiness.getInstance().getUserID();
        if (!AlinkLoginBusiness.getInstance().isLogin() || (null == newUserId)) {
            ALog.d("DeviceBusinessHelper", "setDeviceList(): (false == LoginBusiness.isLogin() || null == userId)");

            // newUserId may be null here, which also resets userId.
            userId = newUserId;
            if ((null != this.deviceList) && (this.deviceList.size() > 0)) {
                isChanged = true;
                this.deviceList = null;
            }
        } else {
            if (!newUserId.equals(userId)) {
                ALog.d("DeviceBusinessHelper", "setDeviceList(): (false == userId.equals(this.userId))");

                isChanged = true;
                userId = newUserId;
                this.deviceList = deviceList;
            } else if (!DeviceData.compare(deviceList, this.deviceList)) {
                ALog.d("DeviceBusinessHelper", "setDeviceList(): (false == DeviceData.compare(newData, this.deviceList))");

                isChanged = true;
                this.deviceList = deviceList;
            }
        }

        if (isChanged) {
            Message msg = new Message();
            msg.what = 4099;
            msg.obj = except;
            getInstance().postMessage(msg, 100);
        }
    }
}
