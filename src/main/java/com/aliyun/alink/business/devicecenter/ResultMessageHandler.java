/*
 * Handles scanner results on the thread whose looper it was created on, as the no-argument Handler
 * constructor uses the current thread's looper. Message 0 records a TCP error and falls back to
 * UDP with the same callback and payload; message 1 delivers a reply; message 2 reports every
 * error collected so far. Error texts accumulate in scanner.errorMsgs across both transports.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

class ResultMessageHandler extends Handler {
    final DeviceScanner scanner;

    ResultMessageHandler(DeviceScanner devicescanner) {
        super();
        scanner = devicescanner;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // The error text is kept in errorMsgs before the switch, so it can be reported if UDP
        // also fails.
        if (message.what == 0) {
            Bundle bundle = message.getData();
            if (bundle != null) {
                String errorMsg = bundle.getString("errormsg");
                if (!TextUtils.isEmpty(errorMsg)) {
                    scanner.errorMsgs.add(errorMsg);
                }
            }
            scanner.stopTcp();
            scanner.startUdp(scanner.callback, scanner.payload);
        } else if (message.what == 1) {
            Bundle bundle = message.getData();
            if (bundle != null && scanner.callback != null) {
                String reply = bundle.getString("datas");
                try {
                    JSONObject jsonobject = JSON.parseObject(reply);
                    scanner.callback.onSuccess(jsonobject);
                } catch (Exception exception) {
                    // Text that is not a JSON object is passed on raw in a map under datas.
                    exception.printStackTrace();
                    HashMap hashmap = new HashMap();
                    hashmap.put("datas", reply);
                    scanner.callback.onSuccess(hashmap);
                }
            } else if (scanner.callback != null) {
                scanner.callback.onFailure(null);
            }
            scanner.stopTcp();
        } else if (message.what == 2) {
            Bundle bundle = message.getData();
            if (bundle != null) {
                String errorMsg = bundle.getString("errormsg");
                if (!TextUtils.isEmpty(errorMsg)) {
                    scanner.errorMsgs.add(errorMsg);
                }
            }
            if (scanner.callback != null) {
                // With errors collected, the callback gets a map whose errormsg value is the whole
                // list, e.g. a TCP error followed by the UDP read-timeout text.
                if (scanner.errorMsgs.isEmpty()) {
                    scanner.callback.onFailure(null);
                } else {
                    HashMap errorMap = new HashMap();
                    errorMap.put("errormsg", scanner.errorMsgs);
                    scanner.callback.onFailure(errorMap);
                }
            }
            // Stops the UDP thread if it is still set; any exception here is ignored.
            try {
                if (scanner.udpThread != null) {
                    scanner.udpThread.interrupt();
                }
            } catch (Exception ignored) { }
        }
    }
}
