/*
 * Runs phone-hotspot provisioning: it turns on the phone's Wi-Fi hotspot, collects devices seen
 * through it, asks a device for the Wi-Fi networks it can see, and sends a device new Wi-Fi
 * settings. Background work runs on one ScheduledThreadPoolExecutor, created lazily and shared by
 * discovery, list fetching and switching. Results come back as numbered messages to
 * ProvisionHandler on the main looper, which calls the listener stored for that operation. The
 * static accessors give the task and receiver classes that post those messages access to the
 * handler, the scanners and the device map. The Wi-Fi helper is created only in setupWifiAP or
 * recoverWiFiConnect, so isWifiApEnabled returns false until one of them has run.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.ProvisionStopTask;
import com.aliyun.alink.business.devicecenter.RequestTimeoutTask;
import com.aliyun.alink.business.devicecenter.SendWifiConfigTask;
import com.aliyun.alink.business.devicecenter.PhoneApMessageHandler;
import com.aliyun.alink.business.devicecenter.MessageReceiver;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.WifiManagerUtil;
import com.aliyun.alink.business.devicecenter.WifiApStateReceiver;
import com.aliyun.alink.business.devicecenter.DiscoveryLoopTask;
import com.aliyun.alink.business.devicecenter.WifiListTimeoutTask;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class AlinkPhoneAPProvision {
    private Context context;
    private WifiManagerUtil wifiManager;
    private BroadcastReceiver wifiApReceiver;
    /**
     * Told of the hotspot result through messages 1 (enabled) and 2 (failed), each handled on the
     * main thread.
     */
    private ISetupWifiAPListener setupListener;
    private ScheduledThreadPoolExecutor executor = null;
    private MessageReceiver discoveryScanner = null;
    private Future<?> scanFuture = null;
    private Future<?> discoveryLoopFuture = null;
    /**
     * Guards discoveryDevices and stopDiscovery; both futures below are non-null exactly while
     * this is true.
     */
    private boolean discovering = false;
    /**
     * Filled in from outside through setPhoneApDevices and set to null by stopDiscovery.
     */
    private HashMap<String, PhoneAPDeviceModel> phoneApDevices;
    private IDiscoveryListener discoveryListener;
    private ProvisionHandler handler = new ProvisionHandler();

    private IGetWiFiListListener wifiListListener; //设备扫描WIFI列表回调
    private Future<?> wifiListFuture = null; //设备扫描WIFI列表future任务
    private MessageReceiver wifiListScanner; //设备扫描WIFI列表message receiver
    private Timer wifiListTimer; //获取设备WiFi列表超时计时器
    private ISwitchAPListenr switchListener; //设置设备WiFi信息回调
    private Timer switchTimer; //设置设备WiFi信息超时计时器

    /**
     * If the hotspot is already on, success is posted straight away and no receiver is registered.
     * Otherwise the state receiver is registered before the hotspot is switched on, so the
     * state-change broadcast arrives while it is listening.
     */
    public void setupWifiAP(Context context, ISetupWifiAPListener setupListener) {
        ALog.d("AlinkDC_AlinkPhoneAPProvision", "setupWifiAP()");
        // Kept for registerWifiReceiver and unregisterWifiReceiver, which both use this same
        // context.
        this.context = context;
        this.setupListener = setupListener;
        // The helper is built once; later calls with another context keep the first helper.
        if (wifiManager == null) {
            wifiManager = new WifiManagerUtil(context);
        }
        if (wifiManager.isWifiApEnabled()) {
            handler.postPayload(1, null);
        } else {
            registerWifiReceiver();

            // The hotspot is always configured with these fixed name and key literals and
            // WifiManagerUtil.CIPHER_TYPE.
            String ssid = "aha";
            String pwd = "12345678";
            WifiConfiguration wifiConfig = wifiManager.createWifiConfiguration(ssid, pwd, WifiManagerUtil.CIPHER_TYPE);
            wifiManager.setWifiApEnabled(wifiConfig, true);
            DCTraceHelper.getTracker().sendEvent("ALP_phoneApSetupWifiAP", null);
        }
    }

    /**
     * These static accessors let other classes read or replace private state; setPhoneApDevices
     * returns the map it stored.
     */
    public static WifiManagerUtil getWifiManagerUtil(final AlinkPhoneAPProvision alinkPhoneAPProvision) {
        return alinkPhoneAPProvision.wifiManager;
    }

    public static HashMap setPhoneApDevices(final AlinkPhoneAPProvision alinkPhoneAPProvision, final HashMap hashMap) {
        alinkPhoneAPProvision.phoneApDevices = hashMap;
        return hashMap;
    }

    public static ProvisionHandler getHandler(final AlinkPhoneAPProvision alinkPhoneAPProvision) {
        return alinkPhoneAPProvision.handler;
    }


    public static MessageReceiver getDiscoveryScanner(final AlinkPhoneAPProvision alinkPhoneAPProvision) {
        return alinkPhoneAPProvision.discoveryScanner;
    }

    public static MessageReceiver getWifiListScanner(final AlinkPhoneAPProvision alinkPhoneAPProvision) {
        return alinkPhoneAPProvision.wifiListScanner;
    }

    public static HashMap getPhoneApDevices(final AlinkPhoneAPProvision alinkPhoneAPProvision) {
        return alinkPhoneAPProvision.phoneApDevices;
    }

    /**
     * Returns false while no helper exists, that is, before setupWifiAP or recoverWiFiConnect.
     */
    public boolean isWifiApEnabled() {
        if (wifiManager == null)
            return false;
        return wifiManager.isWifiApEnabled();
    }

    public void recoverWiFiConnect(Context context) {
        ALog.d("AlinkDC_AlinkPhoneAPProvision", "recoverWiFiConnect()");
        if (wifiManager == null) {
            wifiManager = new WifiManagerUtil(context);
        }
        // The hotspot is closed and the event traced only when it is currently on; otherwise
        // nothing happens.
        if (isWifiApEnabled()) {
            wifiManager.closeWiFiAP();
            DCTraceHelper.getTracker().sendEvent("ALP_phoneApRecoverWiFi", null);
        }
    }

    /**
     * Registers at most once at a time; the receiver is unregistered once the setup result is
     * delivered.
     */
    private void unregisterWifiReceiver() {
        if (wifiApReceiver != null) {
            // Clearing the field makes a second call a no-op, since message 1 and message 2 both
            // call this.
            context.unregisterReceiver(wifiApReceiver);
            wifiApReceiver = null;
        }
    }

    private void registerWifiReceiver() {
        // A receiver that is already registered is kept, so repeated setupWifiAP calls register
        // only one.
        if (wifiApReceiver == null) {
            wifiApReceiver = new WifiApStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            // This is the platform broadcast sent when the hotspot state changes.
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            context.registerReceiver(wifiApReceiver, filter);
        }
    }

    /**
     * 设备发现
     */
    public void discoveryDevices(IDiscoveryListener listener) {
        // A call made while discovery runs is ignored, and its listener does not replace the
        // current one.
        if (!discovering) {
            if (executor == null) {
                // Five core threads, shared with getWiFiList and switchAP, which create the pool
                // too if it is missing.
                executor = new ScheduledThreadPoolExecutor(5);
            }
            discovering = true;
            this.discoveryListener = listener;
            // A new receiver is made on each start because stopDiscovery stops and drops the old
            // one.
            discoveryScanner = new MessageReceiver();
            discoveryLoopFuture = executor.submit(new DiscoveryLoopTask(this));
            // wifi scan thread
            scanFuture = executor.submit(new WifiScanTask(this, discoveryScanner));
            DCTraceHelper.getTracker().sendEvent("ALP_phoneApDiscoveryStart", null);
        }

    }

    /**
     * 返回设备
     */
    public ArrayList<PhoneAPDeviceModel> getDiscoveryDevices() {
        // Returns null rather than an empty list when nothing has been found; otherwise a new list
        // of the map's values.
        if (phoneApDevices == null || phoneApDevices.size() == 0) {
            return null;
        }
        return new ArrayList(phoneApDevices.values());
    }

    /**
     * 停止发现
     */
    public void stopDiscovery() {
        if (discovering) {
            // cancel(true) interrupts both tasks if they are running; the discovering check
            // guarantees neither future is null here.
            discoveryLoopFuture.cancel(true);
            scanFuture.cancel(true);
            discoveryLoopFuture = null;
            scanFuture = null;
            discovering = false;
            if (phoneApDevices != null) {
                phoneApDevices.clear();
            }
            // After this, getDiscoveryDevices returns null until another map is set through
            // setPhoneApDevices.
            phoneApDevices = null;
            if (discoveryScanner != null) {
                discoveryScanner.stopReceive();
            }
            discoveryScanner = null;
        }
        // Traced even when no discovery was running.
        DCTraceHelper.getTracker().sendEvent("ALP_phoneApDiscoveryStop", null);
    }

    /**
     * 获取设备AP WIFI 列表
     */
    public void getWiFiList(String ssid, IGetWiFiListListener listener) {
        // Each call starts a new six-second timer; a timer from an earlier call that has not fired
        // is cancelled first. The timeout is delivered as message 7.
        wifiListListener = listener;
        if (wifiListTimer != null) {
            wifiListTimer.cancel();
        }
        wifiListTimer = new Timer();
        WifiListTimeoutTask task = new WifiListTimeoutTask(this);
        wifiListTimer.schedule(task, 6000L);
        // An existing scanner is reused, so the ssid of a later call has no effect until
        // stopDeviceUnicast drops it.
        if (wifiListScanner == null) {
            wifiListScanner = new MessageReceiver(ssid);
        }
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(5);
        }
        // Submitted on every call, unlike the scan task below.
        executor.submit(new ProvisionStopTask(this));
        // At most one scan task runs per scanner; stopDeviceUnicast clears this so the next call
        // starts a new one.
        if (wifiListFuture == null) {
            wifiListFuture = executor.submit(new WifiScanTask(this, wifiListScanner));
        }
        DCTraceHelper.getTracker().sendEvent("ALP_phoneApWifiListStart", null);
    }

    /**
     * 切换AP热点
     */
    public void switchAP(String oldSsid, String ssid, String pwd, String auth, ISwitchAPListenr listner) {
        // Uses its own listener and six-second timer, separate from the Wi-Fi list ones; a pending
        // timer from an earlier call is cancelled first.
        switchListener = listner;
        if (switchTimer != null) {
            switchTimer.cancel();
        }
        switchTimer = new Timer();
        RequestTimeoutTask task = new RequestTimeoutTask(this);
        switchTimer.schedule(task, 6000L);
        if (wifiListScanner == null) {
            // With no scanner and an empty oldSsid, null is passed on, and WifiScanTask then
            // builds its own receiver, which is not stored in wifiListScanner.
            if (!TextUtils.isEmpty(oldSsid)) {
                wifiListScanner = new MessageReceiver(oldSsid);
            }
        }
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(5);
        }
        executor.submit(new SendWifiConfigTask(this, ssid, pwd, auth));
        if (wifiListFuture == null) {
            wifiListFuture = executor.submit(new WifiScanTask(this, wifiListScanner));
        }
        Map<String, String> argMap = new HashMap<>();
        // Only ssid and auth go into the trace; pwd is left out.
        argMap.put("ssid", ssid);
        argMap.put("auth", auth);
        DCTraceHelper.getTracker().sendEvent("ALP_phoneApSwitchWifiStart", argMap);
    }

    /**
     * 停止获取WIFI List
     */
    public void stopDeviceUnicast() {
        // Timers and listeners are left as they are; only the scan task and its receiver are
        // stopped and dropped.
        if (wifiListFuture != null) {
            wifiListFuture.cancel(true);
            wifiListFuture = null;
        }
        if (wifiListScanner != null) {
            wifiListScanner.stopReceive();
        }
        wifiListScanner = null;
        DCTraceHelper.getTracker().sendEvent("ALP_phoneApstopDeviceUnicast", null);
    }

    public interface ISetupWifiAPListener {
        public void onEnable();

        public void onFail();
    }

    public interface IDiscoveryListener {
        public void onFound(PhoneAPDeviceModel device);
    }

    public interface IGetWiFiListListener {
        public void onResult(List<WiFiModel> wifiList);

        public void onTimeOut();
    }

    public interface ISwitchAPListenr {
        public void onSucc();

        public void onFail(String ssid);
    }

    /**
     * 主线程回调Handler
     */
    public class ProvisionHandler extends Handler {

        public ProvisionHandler() {
            // Bound to the main looper, so every callback runs on the UI thread whatever thread
            // posted the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages built by postPayload pass; it wraps even a null payload, so holder is
            // set for those.
            if (msg == null || msg.obj == null || !(msg.obj instanceof PayloadHolder)) {
                return;
            }
            PayloadHolder holder = (PayloadHolder) msg.obj;
            switch (msg.what) {
                case 1:
                    // The receiver is dropped before the listener runs, for both success (1) and
                    // failure (2).
                    unregisterWifiReceiver();
                    if (setupListener != null) {
                        setupListener.onEnable();
                    }
                    break;
                case 2:
                    unregisterWifiReceiver();
                    if (setupListener != null) {
                        setupListener.onFail();
                    }
                    break;
                case 3:
                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "handleMessage(),MSG_DISCOVERY callback");
                    if (discoveryListener != null && holder != null) {
                        PhoneAPDeviceModel device = (PhoneAPDeviceModel) holder.payload;
                        discoveryListener.onFound(device);
                    }
                    break;
                case 4:
                    // The listener is kept, so later results still reach it; only the timeout
                    // timer is stopped.
                    if (wifiListListener != null && holder != null) {
                        List<WiFiModel> wifiList = (List) holder.payload;
                        wifiListListener.onResult(wifiList);
                    }
                    if (wifiListTimer != null) {
                        wifiListTimer.cancel();
                        wifiListTimer = null;
                    }
                    break;
                case 7:
                    // The listener is cleared, so a list result that arrives after the timeout is
                    // not delivered by message 4.
                    if (wifiListListener != null) {
                        wifiListListener.onTimeOut();
                        wifiListListener = null;
                        wifiListTimer = null;
                    }
                    break;
                case 5:
                    // The switch succeeded: the listener is called once and cleared, and its
                    // timeout timer is cancelled.
                    if (switchListener != null) {
                        switchListener.onSucc();
                        switchListener = null;
                    }
                    if (switchTimer != null) {
                        switchTimer.cancel();
                        switchTimer = null;
                    }
                    break;
                case 6:

                    // The switch failed: the payload is passed to onFail as the ssid string, then
                    // the listener is cleared and the timer cancelled.
                    if (switchListener != null && holder != null) {
                        switchListener.onFail((String) holder.payload);
                        switchListener = null;
                    }
                    if (switchTimer != null) {
                        switchTimer.cancel();
                        switchTimer = null;
                    }
                    break;
            }
        }

        public void postPayload(int msgWhat, Object object) {
            // Every message waits 10 ms on the main queue before handleMessage sees it.
            Message msg = obtainMessage();
            msg.what = msgWhat;
            msg.obj = new PayloadHolder(object);
            sendMessageDelayed(msg, 10);
        }

        public class PayloadHolder {
            public Object payload;

            public PayloadHolder(Object payload) {
                this.payload = payload;
            }
        }
    }


    public static class WifiScanTask implements Runnable {
        public final AlinkPhoneAPProvision provision;
        /**
         * Per-task state that the message handler reads and writes through the static accessors
         * below; attempts starts at 0.
         */
        private int attempts = 0;
        private MessageReceiver scanner;
        private List<WiFiModel> wifiList = null;

        public WifiScanTask(AlinkPhoneAPProvision provision, MessageReceiver scanner) {
            this.provision = provision;
            this.scanner = scanner;
            // After this the scanner is never null, so run always starts receiving.
            if (this.scanner == null) {
                this.scanner = new MessageReceiver();
            }
        }


        @Override
        public void run() {
            if (scanner != null) {
                // The handler is given this task so it can reach the scanner, attempt count and
                // list of this run.
                scanner.startReceive(new PhoneApMessageHandler(this));
            }
        }

        public static MessageReceiver getScanner(final WifiScanTask wifiScanTask) {
            return wifiScanTask.scanner;
        }

        public static int getAttempts(final WifiScanTask wifiScanTask) {
            return wifiScanTask.attempts;
        }

        public static int setAttempts(final WifiScanTask wifiScanTask, final int attempts) {
            wifiScanTask.attempts = attempts;
            return attempts;
        }

        public static List<WiFiModel> getWifiList(final WifiScanTask wifiScanTask) {
            return wifiScanTask.wifiList;
        }

        public static List setWifiList(final WifiScanTask wifiScanTask, final List list) {
            wifiScanTask.wifiList = list;
            return list;
        }
    }

}
