/*
 * Coordinates the receiving side of device provisioning. startReceiving resets the target,
 * restarts local device discovery, registers a listener and starts a ProvisionReceiver thread, and
 * stopReceiving undoes these steps. When discovery reports a device ready for auth whose mac
 * equals targetMac, or when notifyDeviceOnline is called, reportDeviceFound fills the result map,
 * passes it to AlinkDeviceConfigBiz's callback and stops receiving. onDeviceFound sends an
 * acknowledgement on an AckSender thread, and reset stops the broadcast or SoftAP provisioning
 * that matches the current mode.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.WifiManagerUtil;
import com.aliyun.alink.business.devicecenter.devicediscovery.ILocalDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDevice;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class ProvisionController {
    private final int listenPort = 65123;
    private final int replyPort = 65126;
    /**
     * Cleared and reused for each report, so the callback gets the same map instance every time.
     */
    Map<String, Object> result = new HashMap<String, Object>();
    private static ProvisionController instance;
    DatagramSocket socket;
    WifiManagerUtil wifiUtil;

    private ProvisionController() {
        discoveryListener = new DeviceDiscoveryListener();
    }

    public static ProvisionController getInstance() {
        if (instance == null) {
            instance = new ProvisionController();
        }
        return instance;
    }

    private Thread receiveThread = null;
    private DeviceDiscoveryListener discoveryListener = null;
    String targetMac = null;
    String deviceIp = null;
    /**
     * Volatile because it is set by the caller and read by the receiver thread and the discovery
     * listener.
     */
    volatile boolean receiving = false;

    /**
     * A call while already receiving does nothing. targetMac and deviceIp are cleared so that no
     * device from an earlier run can match.
     */
    public void startReceiving(Context context) {
        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),call");

        if (!receiving) {
            receiving = true;
            targetMac = null;
            deviceIp = null;
            ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving,ing");
            if (wifiUtil == null) {
                wifiUtil = new WifiManagerUtil(context.getApplicationContext());
            }

            // Stale devices are dropped before discovery restarts.
            LocalDeviceBusiness.getInstance().clearLocalDevice();
            LocalDeviceBusiness.getInstance().restartDiscovery(context);
            // 注意Start完UDP拉起动作后，在注册listner
            LocalDeviceBusiness.getInstance().registerLocalDeviceListener(discoveryListener, false);
            receiveThread = new Thread(new ProvisionReceiver(this));
            receiveThread.start();
        }
    }

    /**
     * receiving is cleared first, so a ready-for-auth event that arrives while the teardown is in
     * progress fails the listener's check.
     */
    public void stopReceiving() {
        ALog.d("AlinkDC_AlinkProvisionRecv", "stopReceiving()");
        receiving = false;
        if (discoveryListener != null) {
            LocalDeviceBusiness.getInstance().unRegisterLocalDeviceListner(discoveryListener);
        }
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        if (wifiUtil != null) {
            wifiUtil.releaseMulticastLock();
        }
    }

    /**
     * A null object is ignored. Otherwise the caller's object gets "status":"success" added and is
     * sent as JSON on its own thread, so the caller does not wait on the network.
     */
    final void onDeviceFound(InetAddress address, JSONObject object) {
        if (object != null) {
            object.put("status", "success");
            String data = object.toJSONString();
            new Thread(new AckSender(this, data, address)).start();
        }
    }

    /**
     * Modes other than Broadcast and SoftAP leave nothing to stop.
     */
    final void reset() {
        ALog.d("AlinkDC_AlinkProvisionRecv", "stopDataSend()");
        switch (AlinkDeviceConfigBiz.getInstance().getMode()) {
            case Broadcast:
                BroadcastProvision.getInstance().stopProvision();
                break;
            case SoftAP:
                SoftApProvision.getInstance().stop();
                break;

            default:
                break;
        }
    }

    class DeviceDiscoveryListener implements ILocalDeviceDiscoveryListener {

        @Override
        public void onDeviceFound(LocalDevice device) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceFound(),"
                    + device.toString());
        }

        @Override
        public void onDeviceReady4Auth(LocalDevice device) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceReady4Auth(),"
                    + device.toString());
            // A device is reported only when receiving is on, both macs are non-empty and they are
            // equal; while targetMac is unset, no device matches.
            if (receiving && !TextUtils.isEmpty(device.mac) && !TextUtils.isEmpty(targetMac)
                    && targetMac.equals(device.mac)) {
                ALog.d("AlinkDC_AlinkProvisionRecv",
                        "onDeviceReady4Auth(),recv found device");
                reportDeviceFound(device);
            }
        }

    }

    /**
     * Lets callers that hold a controller report a device without the receiving and mac checks the
     * listener applies.
     */
    static void notifyDeviceOnline(ProvisionController controller, LocalDevice device) {
        controller.reportDeviceFound(device);
    }

    /**
     * "deviceID" and "mac" both carry the device mac, and the state value ends with a space
     * exactly as written. The closing stopReceiving unregisters the listener and clears receiving,
     * so later ready-for-auth events are ignored.
     */
    private void reportDeviceFound(LocalDevice device) {
        result.clear();
        result.put("state", "CODE_FOUND_WAIT_AUTH_DEVICE ");
        result.put("msg", "1.1设备，配网成功，等待Auth");
        result.put("deviceID", device.mac);
        result.put("mac", device.mac);
        result.put("ip", device.ip);
        result.put("port", device.port);
        result.put("model", AlinkDeviceConfigBiz.getInstance().getModel());
        AlinkDeviceConfigBiz.getInstance().getCallback().onSuccess(result);
        AlinkDeviceConfigBiz.getInstance().trackSuccProvision();
        stopReceiving();
    }
}
