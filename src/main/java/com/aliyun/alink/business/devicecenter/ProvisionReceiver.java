/*
 * Listens on a background thread for UDP provisioning announcements on port 65123 while the
 * owner's receiving flag is set and no target MAC is pending. Each pass binds a new socket stored
 * in owner.socket and receives one datagram of at most 1024 bytes. It parses the datagram as JSON,
 * can filter it by model, and then dispatches on the version field: empty (the 1.0 format), "1.1"
 * or "1.6". An accepted message resets the owner and reports the device through onDeviceFound. It
 * then either fills owner.result and invokes a callback, or records targetMac; either outcome ends
 * the loop at its next check.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDevice;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

class ProvisionReceiver implements Runnable {
    final ProvisionController owner;

    ProvisionReceiver(ProvisionController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Android filters out multicast and broadcast packets unless a multicast lock is held, so
        // the lock is taken before listening starts.
        owner.wifiUtil.acquireMulticastLock();
        while (true) {
            // The loop runs only while receiving is true and no 1.1 device is waiting for local
            // discovery. When either condition ends, control falls to the else branch, which
            // exits.
            if (owner.receiving && TextUtils.isEmpty(owner.targetMac)) {
                try {
                    ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recving...");
                    // Thread.interrupted clears the flag as it reads it, so an interrupt ends the
                    // loop at the start of the next pass.
                    if (Thread.interrupted()) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),interrupted!");
                        break;
                    }
                    // The socket is created unbound so that address reuse can be enabled before
                    // binding. Without it, binding the port again right after the previous pass
                    // closed it could fail because the address is still in use.
                    owner.socket = new DatagramSocket(null);
                    owner.socket.setReuseAddress(true);
                    owner.socket.bind(new InetSocketAddress(65123));
                    // receive blocks for at most 10 s. A timeout throws, is logged as an empty
                    // receive, and the loop retries with a new socket, which also lets the flag
                    // checks run again.
                    owner.socket.setSoTimeout(10000);
                    ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recv start");
                    // DatagramSocket truncates a longer datagram to the 1024 bytes of this buffer.
                    byte[] data = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(data, data.length);
                    try {
                        owner.socket.receive(packet);
                    } catch (Exception e) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "recv empty," + e);
                        owner.socket.close();
                        continue;
                    }

                    // The flag is checked again after the blocking receive, so a datagram that
                    // arrives after receiving was cleared is dropped and the loop exits.
                    if (!owner.receiving) {
                        if (owner.socket == null) {
                            break;
                        } else if (!owner.socket.isClosed()) {
                            owner.socket.close();
                            break;
                        } else {
                            break;
                        }
                    }

                    String received = new String(packet.getData(), packet.getOffset(), packet.getLength());
                    // A zero-length datagram skips all handling and reaches the close after the
                    // try block.
                    if (received != null && received.length() != 0) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recv = " + received);
                        // A null parse result closes the socket and restarts the loop. A parse
                        // exception, or JSON that is not an object, goes to the outer catch.
                        JSONObject information = JSONObject.parseObject(received);
                        if (information == null) {
                            owner.socket.close();
                            continue;
                        }
                        String model = information.getString("model");
                        String version = information.getString("version");
                        // With filtering on, a message passes if its model is empty or equals a
                        // non-empty model or modelX. For example, model "A" with allowModel "A"
                        // passes, while model "B" with allowModel "A" and an empty modelX is
                        // dropped.
                        if (AlinkDeviceConfigBiz.getInstance().shouldFilterModel()) {
                            String allowModel = AlinkDeviceConfigBiz.getInstance().getModel();
                            String allowModelX = AlinkDeviceConfigBiz.getInstance().getModelX();
                            if (!(TextUtils.isEmpty(model)
                                    ||(!TextUtils.isEmpty(allowModel) && model.equals(allowModel))
                                    || (!TextUtils.isEmpty(allowModelX) && model.equals(allowModelX)))) {
                                owner.socket.close();
                                continue;
                            }
                        }

                        // The sender address is stored as the device IP before the version
                        // dispatch, so it is set even for messages that the version checks later
                        // reject.
                        InetAddress addr = packet.getAddress();
                        try {
                            if (addr != null) {
                                owner.deviceIp = addr.getHostAddress();
                            }
                            ALog.d("AlinkDC_AlinkProvisionRecv", "get Device IP, host= " + owner.deviceIp);
                        } catch (Exception deviceIpException) {
                            ALog.d("AlinkDC_AlinkProvisionRecv", "get device IP error:" + deviceIpException.toString());
                        }

                        // A message without a version is the 1.0 format. At least one of mac, sn
                        // or ip must be present, or the message is ignored.
                        if (TextUtils.isEmpty(version)) {
                            ALog.d("AlinkDC_AlinkProvisionRecv", "version empty");
                            String sn = information.getString("sn");
                            String mac = information.getString("mac");
                            String ip = information.getString("ip");
                            // getIntValue gives 0 when port is absent, and the ip branch below
                            // treats 0 as no port.
                            int port = information.getIntValue("port");
                            if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(sn) && TextUtils.isEmpty(ip)) {
                                owner.socket.close();
                                continue;
                            }
                            // owner.result is a map shared on the owner. It is cleared and
                            // refilled for each accepted message, after reset and onDeviceFound
                            // have run.
                            owner.reset();
                            owner.onDeviceFound(packet.getAddress(), information);
                            owner.result.clear();
                            owner.result.put("state", "CONFIG_SUCCESS");
                            owner.result.put("msg", "设备已连上路由器");
                            owner.result.put("model", model);
                            if (!TextUtils.isEmpty(owner.deviceIp)) {
                                owner.result.put("deviceIP", owner.deviceIp);
                            }

                            // If mac or sn is present, success is reported with them. Otherwise
                            // only an ip with a non-zero port reports success and then opens a
                            // DeviceConnector connection to that ip and port. An ip without a port
                            // reports nothing, but receiving is still cleared below.
                            if (!TextUtils.isEmpty(mac) || !TextUtils.isEmpty(sn)) {
                                ALog.d("AlinkDC_AlinkProvisionRecv", "1.0, get mac or sn");
                                owner.result.put("mac", mac);
                                owner.result.put("sn", sn);
                                AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, owner.result, null);
                            } else if (!TextUtils.isEmpty(ip) && port != 0) {
                                ALog.d("AlinkDC_AlinkProvisionRecv", "1.0, get ip and port, to connect");
                                AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, owner.result, null);
                                DeviceConnector.getInstance().connect(ip, port);
                            }

                            // With receiving cleared, the next pass takes the else branch and
                            // leaves the loop.
                            owner.receiving = false;

                            AlinkDeviceConfigBiz.getInstance().trackSuccProvision();
                        } else if ("1.1".equals(version)) {
                            String macAddr = information.getString("macAddr");
                            if (!TextUtils.isEmpty(macAddr) && !TextUtils.isEmpty(model) &&
                                    (model.equals(AlinkDeviceConfigBiz.getInstance().getModel()) ||
                                            model.equals(AlinkDeviceConfigBiz.getInstance().getModelX()))) {
                                owner.reset();
                                owner.onDeviceFound(packet.getAddress(), information);
                                // macAddr is looked up among the locally discovered devices; a
                                // device found there is announced online at once.
                                LocalDevice device = LocalDeviceBusiness.getInstance().getLocalDeviceWithId(macAddr);
                                if (device == null) {
                                    ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol, wait Local Device finding");
                                    // 本地设备尚未发现，记下macAddr等待发现，接收循环随之结束
                                    owner.targetMac = macAddr;
                                } else {
                                    ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol, succ");
                                    ProvisionController.notifyDeviceOnline(owner, device);
                                }

                            } else {
                                ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol,but macAddr or model not correct");
                                owner.socket.close();
                                continue;
                            }
                        } else if ("1.6".equals(version)) {
                            String allowModel = AlinkDeviceConfigBiz.getInstance().getModel();
                            String allowModelX = AlinkDeviceConfigBiz.getInstance().getModelX();
                            if (!TextUtils.isEmpty(model)
                                    && (TextUtils.isEmpty(allowModel) || !model.equals(allowModel))
                                    && (TextUtils.isEmpty(allowModelX) || !model.equals(allowModelX))) {
                                ALog.d("AlinkDC_AlinkProvisionRecv", "1.6 protocol,but model not correct");
                                owner.socket.close();
                                continue;
                            }
                            String mac = information.getString("mac");
                            String sn = information.getString("sn");
                            if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(sn)) {
                                owner.socket.close();
                                continue;
                            }
                            owner.reset();
                            owner.onDeviceFound(packet.getAddress(), information);
                            owner.result.clear();
                            owner.result.put("state", "CODE_CONFIG_SUCC_WAIT_ACTIVE");
                            owner.result.put("msg", "设备已连上路由器,等待激活");
                            owner.result.put("model", model);
                            owner.result.put("mac", mac);
                            owner.result.put("sn", sn);
                            // The success callback is called directly on this receiver thread
                            // here, not through uiThreadConfigCallback as in the 1.0 path.
                            AlinkDeviceConfigBiz.getInstance().getCallback().onSuccess(owner.result);

                            owner.receiving = false;
                            AlinkDeviceConfigBiz.getInstance().trackSuccProvision();
                        } else {
                            // An unknown version is only logged; the socket is closed below and
                            // listening goes on.
                            ALog.d("AlinkDC_AlinkProvisionRecv", "Protocol cannot match！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.d("AlinkDC_AlinkProvisionRecv", "reving,error" + e);
                }
                // Closing this pass's socket lets the next pass bind port 65123 again.
                if (owner.socket != null) {
                    owner.socket.close();
                }
            } else {
                // This is the exit path when receiving is off or a target MAC is pending. Every
                // branch ends the loop; the socket state decides only whether the socket is closed
                // first.
                if (owner.socket == null) {
                    break;
                } else if (owner.socket.isConnected()) {
                    owner.socket.close();
                    break;
                } else {
                    break;
                }
            }
        }
    }
}
