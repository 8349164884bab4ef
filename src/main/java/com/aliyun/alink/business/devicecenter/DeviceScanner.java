/*
 * Talks to the Wi-Fi router over two transports. startTcp runs a TcpReceiveTask thread that
 * connects to the DHCP gateway, and startUdp runs a MulticastListenerTask thread. Both tasks share
 * this object's callback, payload and socket fields. Received text and failures are posted as
 * messages to handler. Each transport has its own running flag: the start methods set it and the
 * stop methods clear it. stopTcp interrupts its thread, while stopUdp closes the multicast socket.
 * isValidResponse decides whether a JSON reply counts as a router answer.
 */
package com.aliyun.alink.business.devicecenter;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.MulticastSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class DeviceScanner {

    /**
     * 执行线程
     */
    Thread udpThread = null;
    /**
     * 控制运行
     */
    Boolean udpRunning = false;
    /**
     * multicast socket
     */
    MulticastSocket udpSocket = null;
    /**
     * 回调接口
     */
    RouterResultCallback callback = null;

    String payload = "";

    /**
     * Volatile because TcpReceiveTask reads it on its own thread as its loop condition. Clearing
     * it ends that loop once the current read returns or times out.
     */
    volatile boolean tcpRunning = false;
    private Thread tcpThread = null;
    Socket tcpSocket = null;
    /**
     * Cleared on every fresh startTcp, so it only ever holds entries from the current run.
     */
    List<String> errorMsgs = new ArrayList<>();
    private Application application;

    public DeviceScanner(Application application){
        this.application = application;
    }

    /**
     * Does nothing when no TCP task is marked running. The task itself closes the socket when its
     * loop ends.
     */
    final void stopTcp() {
        if (tcpRunning) {
            tcpRunning = false;
            try {
                if (tcpThread != null) {
                    tcpThread.interrupt();
                    tcpThread = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A call while a task is running stops it and calls itself again. stopTcp has already cleared
     * the flag, so that second call takes the start branch. The result is true in every case.
     */
    public boolean startTcp(RouterResultCallback callback, String payload) {
        if (tcpRunning) {
            stopTcp();
            return startTcp(callback, payload);
        } else {
            this.callback = callback;
            this.payload = payload;

            errorMsgs.clear();

            tcpRunning = true;
            tcpThread = new Thread(tcpTask);
            tcpThread.start();
            return true;
        }
    }


    private Runnable tcpTask = new TcpReceiveTask(this);

    /**
     * Returns null when there is no WifiManager or when any exception is thrown while reading the
     * DHCP info.
     */
    @SuppressLint({"NewApi"})
    final String getGatewayIp() {
        try {
            WifiManager wifiManager = (WifiManager) this.application.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                DhcpInfo mDhcpInfo = wifiManager.getDhcpInfo();
                return IpFormatter.toDottedIp(mDhcpInfo.gateway);
            }
        } catch (Exception e) {
            ALog.d("RoterInfos", "getGateway fail");
        }

        return null;
    }

    /**
     * 启动监听
     */
    public void startUdp(RouterResultCallback callback, String payload) {
        if (!udpRunning) {
            try {
                udpRunning = true;
                // The UDP listener keeps the TCP callback and payload while the TCP task runs.
                if (!tcpRunning || this.callback == null || TextUtils.isEmpty(this.payload)) {
                    this.callback = callback;
                    this.payload = payload;
                }
                udpThread = new Thread(udpTask);
                udpThread.start();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 停止监听
     */
    final void stopUdp() {
        if (udpRunning) {
            udpRunning = false;
            try {
                if (udpSocket != null) {
                    udpSocket.close();
                    udpSocket = null;
                }
            } catch (Exception e) {
            }
        }
    }

    static class IpFormatter {
        IpFormatter() {
        }

        public static String toDottedIp(long ip) {
            int[] parts = new int[]{(int) (ip >> 24 & 255L), (int) (ip >> 16 & 255L), (int) (ip >> 8 & 255L), (int) (ip & 255L)};
            return String.valueOf(parts[3]) + "." + String.valueOf(parts[2]) + "." + String.valueOf(parts[1]) + "." + String.valueOf(parts[0]);
        }
    }


    /**
     * Accepts only a JSON object with code 0 and a data object holding a non-empty macAddr or
     * uuidSec. For example, {"code":0,"data":{"uuidSec":"x"}} gives true, while {"code":1} gives
     * false. Text that fails to parse ends in false through the catches.
     */
    final boolean isValidResponse(String message) {
        try {
            JSONObject response = JSON.parseObject(message);
            if (response.isEmpty()) {
                return false;
            } else if (!response.containsKey("code")) {
                return false;
            } else if (response.getIntValue("code") != 0) {
                return false;
            } else {
                JSONObject data = response.getJSONObject("data");
                if (data != null && (!TextUtils.isEmpty(data.getString("macAddr")) || !TextUtils.isEmpty(response.getJSONObject("data").getString("uuidSec")))) {
                    return true;
                }
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * TcpReceiveTask posts what=1 messages carrying the text under "datas", and what=0 messages
     * carrying "errormsg".
     */
    Handler handler = new ResultMessageHandler(this);


    // multicast监听任务
    private Runnable udpTask = new MulticastListenerTask(this);
}
