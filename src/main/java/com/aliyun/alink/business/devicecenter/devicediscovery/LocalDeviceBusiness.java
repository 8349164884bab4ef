/*
 * Keeps a process-wide registry of Alink devices found by mDNS on the local network and tells
 * registered listeners when a device appears or becomes ready for auth. Start, stop and restart
 * requests are queued on a one-thread executor, so they run in call order on that thread, and only
 * those tasks start or stop the mDNS service. MdnsListener turns each resolved service into a
 * LocalDevice under the instance lock. For 1.1 devices it pairs the info and auth records by local
 * name before the device enters the MAC-keyed localDevices map. Listeners are called directly or
 * on the main thread, as chosen when they register.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.RouterCheckCallback;
import com.aliyun.alink.business.devicecenter.MDnsResultCallback;
import com.aliyun.alink.business.devicecenter.MDnsDiscovery;
import com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice.RouterBizLogic;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 负责mdns本地设备发现业务
 */
public class LocalDeviceBusiness {
    /**
     * The singleton is made and initialised on the first getInstance call; destroy empties it but
     * the same object stays in use.
     */
    private static LocalDeviceBusiness instance = null;
    private  MDnsDiscovery mdnsService = null;
    private Context context;
    private MdnsListener mdnsListener = null;                                   //mdns监听的回调当设备发现的时候
    /**
     * Keyed by MAC address; holds 1.0 devices and 1.1 devices whose info and auth records have
     * both arrived.
     */
    private ArrayMap<String, LocalDevice> localDevices = null;                  //处于发现状态的设备
    /**
     * Keyed by local name; holds half of a 1.1 pair, either an info record (with mac) or an auth
     * record (with ip, port and ready4Auth set).
     */
    private ArrayMap<String, LocalDevice> authWaitDevices = null;               //1.1设备需要等待后续的auth服务发现，期间存放的临时设备
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * Value true means the callback is posted to the main thread; false means it is called on the
     * notifying thread.
     */
    private HashMap<ILocalDeviceDiscoveryListener, Boolean> listeners = null;   //封装listener 数值是否callback到主线程
    private NotifyHandler notifyHandler = null;                                 //设备发现/ready4Auth两个消息

    private boolean destroyed = false;
    private boolean discovering = false;                                        //当前状态
    private boolean destroyPending = false;                                     //是否destroy
    /**
     * Not reset by destroy, so RouterBizLogic.initContext runs only once for this singleton.
     */
    private boolean routerInited = false;                                       //RouterBizLogic是否已初始化

    /**
     * Static hooks that give other classes the device map and the notify path.
     */
    public static ArrayMap getLocalDevices(LocalDeviceBusiness business) {
        return business.localDevices;
    }

    public static void dispatchNotify(LocalDeviceBusiness business, int what, LocalDevice device) {
        business.notifyListeners(what, device);
    }

    public static LocalDeviceBusiness getInstance() {
        if (instance == null) {
            instance = new LocalDeviceBusiness();
            instance.init();
        }
        return instance;
    }

    private void init() {
        ALog.d("AlinkDCLocalDeviceBusiness", "init()");
        mdnsListener = new MdnsListener();
        localDevices = new ArrayMap<>();
        // A single thread makes DiscoveryTask, StopDiscoveryTask and RestartDiscoveryTask run one
        // at a time, in the order they were queued.
        executor = new ScheduledThreadPoolExecutor(1);
        notifyHandler = new NotifyHandler();
        authWaitDevices = new ArrayMap<>();
        destroyed = false;
    }

    /**
     * 开始发现
     */
    public void startDiscovery(Context context) {
        ALog.d("AlinkDCLocalDeviceBusiness", "startDiscovery()");
        // After destroy, init rebuilds the maps, executor and handler; listeners stay null until
        // registered again.
        if (destroyed) {
            init();
        }
        this.context = context;
        //协助获取路由器设备
        checkCurrentRouter();
        if (executor != null) {
            executor.execute(new DiscoveryTask());
        }
    }


    /**
     * 停止发现
     */
    public void stopDiscovery() {
        ALog.d("AlinkDCLocalDeviceBusiness", "stopDiscovery");
        if (executor != null) {
            // Queued behind any start still pending, so a stop never overtakes an earlier start.
            executor.execute(new StopDiscoveryTask());
        }
    }

    /**
     * 重新开始发现
     */
    public void restartDiscovery(Context context) {
        ALog.d("AlinkDCLocalDeviceBusiness", "restartDiscovery");
        if (destroyed) {
            init();
        }
        this.context = context;
        // Unlike startDiscovery, a restart skips the router check.
        if (executor != null) {
            executor.execute(new RestartDiscoveryTask());
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        ALog.d("AlinkDCLocalDeviceBusiness", "destroy(),call");
        // discovering is set only by the executor tasks. While it is true, teardown is deferred:
        // StopDiscoveryTask sees destroyPending and calls destroy again once the flag is false.
        if (discovering) {
            ALog.d("AlinkDCLocalDeviceBusiness", "destroy, stop first");
            destroyPending = true;
            stopDiscovery();
        } else {
            ALog.d("AlinkDCLocalDeviceBusiness", "destroy exe");
            destroyed = true;
            destroyPending = false;
            if (executor != null) {
                // shutdownNow drops tasks that have not started, so a start that is queued but has
                // not run yet (discovering still false) is discarded here.
                executor.shutdownNow();
            }
            executor = null;
            mdnsListener = null;
            mdnsService = null;
            if (localDevices != null) {
                localDevices.clear();
            }
            localDevices = null;
            notifyHandler = null;
            if (authWaitDevices != null) {
                authWaitDevices.clear();
            }
            authWaitDevices = null;
            if (listeners != null) {
                listeners.clear();
            }
            listeners = null;
            context = null;
        }
    }

    /**
     * 返回所有本地设备的集合
     */
    public synchronized List<LocalDevice> getAllLocalDevices() {
        // Returns null for no devices, otherwise a new list of the current values.
        if (localDevices == null || localDevices.size() == 0) {
            return null;
        }
        return new ArrayList<>(localDevices.values());//拷贝一下，返回拷贝
    }

    /**
     * 以model为key值的设备检测
     * 获取发现的单个设备
     */
    public synchronized LocalDevice getLocalDeviceWithModel(String model) {
        if (TextUtils.isEmpty(model) || localDevices == null || localDevices.size() == 0) {
            return null;
        }
        LocalDevice device = null;
        // Returns the first device in the map's index order whose model matches, or null when none
        // does.
        for (int i = 0; i < localDevices.size(); i++) {
            LocalDevice retDevice = localDevices.get(localDevices.keyAt(i));
            if (model.equals(retDevice.model)) {
                device = retDevice;
                break;
            }
        }
        return device;
    }

    /**
     * 以localId为key值的设备检测
     */
    public synchronized LocalDevice getLocalDeviceWithId(String localId) {
        if (TextUtils.isEmpty(localId) || localDevices == null || localDevices.size() == 0) {
            return null;
        }
        // The map is keyed by the MAC address stored by MdnsListener, so localId must be that MAC
        // to match.
        return localDevices.get(localId);
    }

    /**
     * 清除所有本地设备
     */
    public synchronized void clearLocalDevice() {
        if (localDevices != null) {
            // Half-paired 1.1 entries are cleared as well, so a matching record that arrives later
            // starts a new pair.
            localDevices.clear();
        }
        if (authWaitDevices != null) {
            authWaitDevices.clear();
        }
    }

    /**
     * 注册mDNS局域网设备监听器
     */
    public synchronized void registerLocalDeviceListener(ILocalDeviceDiscoveryListener listener, boolean listenMainThread) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new HashMap<>();
            }
            // Registering the same listener again replaces its thread choice instead of adding a
            // second entry.
            listeners.put(listener, listenMainThread);
        }
    }

    public synchronized void unRegisterLocalDeviceListner(ILocalDeviceDiscoveryListener listener) {
        if (listener != null) {
            if (listeners != null && listeners.size() != 0) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 寻找当前路由器
     */
    private void checkCurrentRouter() {
        ALog.d("AlinkDCLocalDeviceBusiness", "checkCurrentRouter()");
        if (!routerInited) {
            // Done only once, on the first startDiscovery; the router info is requested again on
            // every start.
            RouterBizLogic.initContext((Application) context.getApplicationContext());
            routerInited = true;
        }
        //回调获取当前连接路由器的信息
        RouterBizLogic.getInstance().requestRouterNameInfo(new RouterCheckCallback(this));
    }

    /**
     * 分主线程消息post to Handler
     */
    static class NotifyHandler extends Handler {

        public NotifyHandler() {
            // Main looper, so listeners that asked for the main thread are called there.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages built by postDevice are handled; anything else is ignored.
            if (msg == null || msg.obj == null || !(msg.obj instanceof NotifyPayload)) {
                return;
            }
            NotifyPayload holder = (NotifyPayload) msg.obj;
            switch (msg.what) {
                case 1:
                    if (holder.target instanceof ILocalDeviceDiscoveryListener) {
                        ((ILocalDeviceDiscoveryListener) holder.target).onDeviceFound((LocalDevice) holder.device);
                    }
                    break;
                case 2:
                    if (holder.target instanceof ILocalDeviceDiscoveryListener) {
                        ((ILocalDeviceDiscoveryListener) holder.target).onDeviceReady4Auth((LocalDevice) holder.device);
                    }
                    break;
            }
        }

        public void postDevice(int msgWhat, Object target, LocalDevice device) {
            Message msg = obtainMessage();
            msg.what = msgWhat;
            msg.obj = new NotifyPayload(target, device);
            // The callback runs at least 10 ms after the device event, on the main thread.
            sendMessageDelayed(msg, 10);
        }

        public static class NotifyPayload {
            public Object target;
            public Object device;

            public NotifyPayload(Object target, Object device) {
                this.target = target;
                this.device = device;
            }
        }
    }

    /**
     * mdns 发现结果回调
     */
    class MdnsListener implements MDnsResultCallback {

        private MdnsListener() {
        }

        @Override
        public void onDeviceFound(String serviceType, String localName, String hostAddress, int hostPort, Map txtRecord) {
            // Holds the same lock as the getters, clearLocalDevice and listener registration, so
            // callers never see a half-updated map. Direct listener callbacks made from here run
            // while this lock is held.
            synchronized (LocalDeviceBusiness.this) {
                ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved()");
                String alinkVer;
                String sn;
                String model;
                String deviceName;
                String macAddress;
                LocalDevice device;
                // A record without a TXT map or a version entry is ignored.
                if (txtRecord != null) {
                    alinkVer = (String) txtRecord.get("version");
                    if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(alinkVer)) {
                        // Only the info service type with version 1.0 or 1.1 is handled here;
                        // other versions are dropped.
                        if (serviceType.equals("_alinkdevice-info._tcp.local.") && ("1.0".equals(alinkVer) || "1.1".equals(alinkVer))) {
                            ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved(),discover 1.0 or 1.1 device");
                            device = new LocalDevice();
                            macAddress = (String) txtRecord.get("macAddr");
                            sn = (String) txtRecord.get("sn");
                            model = (String) txtRecord.get("model");
                            deviceName = (String) txtRecord.get("devName");
                            device.mac = macAddress;
                            device.sn = sn;
                            device.model = model;
                            device.name = deviceName;
                            device.alinkVersion = alinkVer;
                            device.localName = localName;

                            // A 1.0 device is complete from this one record: address and port come
                            // from the host, it is stored by MAC, listeners get event 1, and the
                            // return skips the auth check below.
                            if ("1.0".equals(alinkVer)) {
                                device.ip = hostAddress;
                                device.port = hostPort;
                                localDevices.put(macAddress, device); //以mac为key，存储1.0设备
                                notifyListeners(1, device); //分发设备出现的通知
                                return;
                            } else if ("1.1".equals(alinkVer) && !TextUtils.isEmpty(localName)) {
                                // The auth record came first: for "dev1", an auth placeholder
                                // holding ip and port is waiting, so its address moves into this
                                // new device. The device is stored under its MAC, the placeholder
                                // is removed and event 2 is sent.
                                if (authWaitDevices.keySet().contains(localName) && authWaitDevices.get(localName).ready4Auth) {
                                    device.ready4Auth = true;
                                    device.ip = authWaitDevices.get(localName).ip;
                                    device.port = authWaitDevices.get(localName).port;
                                    localDevices.put(macAddress, device);
                                    authWaitDevices.remove(localName);
                                    notifyListeners(2, device);
                                } else {
                                    // No auth record yet, so the info device waits under its local
                                    // name; a repeated info record replaces it.
                                    authWaitDevices.put(localName, device);
                                }
                            }
                        }
                        //针对1.1设备，_alinkdevice-auth 认证的部分
                        if (serviceType.equals("_alinkdevice-auth._udp.local.") && "1.1".equals(alinkVer)) {
                            ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved(),auth device,ver1.1");
                            if (!TextUtils.isEmpty(localName)) {
                                // The info record came first: the waiting entry has a mac, so this
                                // record supplies ip and port, the device moves to localDevices
                                // under that mac, and event 2 is sent. A 1.1 device never gets
                                // event 1.
                                if (authWaitDevices.keySet().contains(localName) && !TextUtils.isEmpty(authWaitDevices.get(localName).mac)) {
                                    ALog.d("AlinkDCLocalDeviceBusiness", "serviceResolved(),authedWaitDevices 中发现设备");
                                    device = authWaitDevices.get(localName);
                                    device.ready4Auth = true;
                                    device.ip = hostAddress;
                                    device.port = hostPort;
                                    localDevices.put(device.mac, device);
                                    authWaitDevices.remove(localName);
                                    notifyListeners(2, device);
                                } else {
                                    // No info record yet, so a placeholder without mac waits;
                                    // another auth record before the info replaces it.
                                    device = new LocalDevice();
                                    device.ready4Auth = true;
                                    device.ip = hostAddress;
                                    device.port = hostPort;
                                    authWaitDevices.put(localName, device );
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 重新开始发现
     */
    class RestartDiscoveryTask implements Runnable {

        private RestartDiscoveryTask() {
        }

        @Override
        public void run() {
            ALog.d("AlinkDCLocalDeviceBusiness", "MDNSRestartDiscoveryTask,run");
            // Set without checking, so unlike DiscoveryTask a restart runs even during discovery.
            // An existing service is stopped and started again with the same callback.
            discovering = true;
            if (mdnsService != null) {
                //如果已经有mdns,先停止再重新开始
                ALog.d("AlinkDCLocalDeviceBusiness", "MDNSRestartDiscoveryTask,stop");
                mdnsService.stopDiscovery();
            } else {
                ALog.d("AlinkDCLocalDeviceBusiness", "MDNSRestartDiscoveryTask,mdn new");
                mdnsService = new MDnsDiscovery(context);
                mdnsService.setCallback(mdnsListener);
            }
            ALog.d("AlinkDCLocalDeviceBusiness", "MDNSRestartDiscoveryTask,restart");
            mdnsService.startDiscovery();
        }
    }

    /**
     * 停止mdns发现任务
     */
    class StopDiscoveryTask implements Runnable {

        private StopDiscoveryTask() {
        }

        @Override
        public void run() {
            ALog.d("AlinkDCLocalDeviceBusiness", "MDNSStopDiscoveryTask,run");
            // A no-op when not discovering. The flag is cleared before destroy is called, so
            // destroy takes its teardown branch, here on the executor thread.
            if (discovering) {
                discovering = false;
                if (mdnsService != null) {
                   ALog.d("AlinkDCLocalDeviceBusiness", "MDNSStopDiscoveryTask,stop");
                   mdnsService.stopDiscovery();
                }
                if (destroyPending) {
                    destroy();
                }
            }
        }
    }

    /**
     * 启动mdns发现
     */
    class DiscoveryTask implements Runnable {

        private DiscoveryTask() {
        }

        @Override
        public void run() {
            ALog.d("AlinkDCLocalDeviceBusiness", "MDNSDiscoveryTask,run");
            // Ignored while already discovering; a service kept from an earlier stop is reused
            // rather than rebuilt.
            if (!discovering) {
                discovering = true;
                if (mdnsService == null) {
                    ALog.d("AlinkDCLocalDeviceBusiness", "MDNSDiscoveryTask,mdn new");
                    mdnsService = new MDnsDiscovery(context);
                    mdnsService.setCallback(mdnsListener);
                }
                ALog.d("AlinkDCLocalDeviceBusiness", "MDNSDiscoveryTask,start");
                mdnsService.startDiscovery();
            }
        }
    }

    /**
     * 通知监听者设备发现，按注册时的选择在主线程或当前线程回调
     */
    private void notifyListeners(int what, LocalDevice device) {
        // listeners is read here without the lock; calls from MdnsListener already hold it, and
        // the copy below is taken under it.
        if (listeners != null && listeners.size() != 0) {
            ALog.d("AlinkDCLocalDeviceBusiness", "notifyListners(),device=" + device.toString());
            // Iterates a copy of the listener map taken under the lock, so registering or
            // unregistering from another thread does not disturb a notify. Direct callbacks have
            // their exceptions caught and logged, but main-thread callbacks do not.
            HashMap<ILocalDeviceDiscoveryListener, Boolean> snapshot;
            synchronized (this) {
                snapshot = new HashMap<>(listeners);
            }
            for (Map.Entry<ILocalDeviceDiscoveryListener, Boolean> entry : snapshot.entrySet()) {
                ILocalDeviceDiscoveryListener listener = entry.getKey();
                // True posts through NotifyHandler; false calls the listener at once on this
                // thread.
                if (entry.getValue()) {
                    notifyHandler.postDevice(what, listener, device);
                } else {
                    try {
                        // Only 1 (found) and 2 (ready for auth) reach a listener; any other value
                        // calls nothing.
                        switch (what) {
                            case 1:
                                listener.onDeviceFound(device);
                                break;
                            case 2:
                                listener.onDeviceReady4Auth(device);
                                break;
                        }
                    } catch (Exception e) {
                        ALog.d("AlinkDCLocalDeviceBusiness", "notifyListners(),notify error,msg=" + what);
                    }
                }
            }
        }
    }

}
