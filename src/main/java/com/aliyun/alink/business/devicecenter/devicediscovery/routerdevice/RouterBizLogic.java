/*
 * Sends JSON requests to a router over UDP through a DeviceScanner, hands the replies back to the
 * caller's callback as JSON strings, and can also read the local Wi-Fi signal level. One instance
 * exists, created on the first getInstance call, and initContext stores the Application that the
 * scanner is built from. Each request stores the caller's callback, then starts a UDP exchange
 * with a result callback constructed around this instance. The static notifyName and notifyUuid
 * bridges give outside classes a way into the private notify methods, which turn a status and a
 * reply map into a success or error call.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.Base64Util;
import com.aliyun.alink.business.devicecenter.DeviceScanner;
import com.aliyun.alink.business.devicecenter.RouterMessageHandler;
import com.aliyun.alink.business.devicecenter.RouterNameCallback;
import com.aliyun.alink.business.devicecenter.RouterResultCallback;
import com.aliyun.alink.business.devicecenter.RouterUuidCallback;

import java.util.HashMap;
import java.util.Map;

public class RouterBizLogic {

    /**
     * Handler constructed around this instance; other classes reach it through the static
     * getHandler.
     */
    private Handler handler = new RouterMessageHandler(RouterBizLogic.this);
    /**
     * Only the latest caller's callback is kept, so a second request replaces the first one's
     * callback before its reply arrives.
     */
    private RouterBizCallback nameCallback;
    private RouterBizCallback uuidCallback;

    /**
     * Static so that initContext can set it before the instance exists; it is read when the
     * scanner is first built.
     */
    private static Application application = null;

    /**
     * Created on the first request and reused for every later one, so it keeps whatever
     * Application was set at that moment.
     */
    private DeviceScanner scanner = null;
    private RouterResultCallback nameResultCallback = new RouterNameCallback(RouterBizLogic.this);

    private RouterResultCallback uuidResultCallback = new RouterUuidCallback(RouterBizLogic.this);

    public static Handler getHandler(RouterBizLogic ins) {
        return ins.handler;
    }

    public static void notifyName(RouterBizLogic ins, int status, Map map) {
        ins.notifyName(status, map);
    }

    public static void notifyUuid(RouterBizLogic ins, int status, Map map) {
        ins.notifyUuid(status, map);
    }

    private RouterBizLogic() {

    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialized, which happens on the
     * first getInstance call.
     */
    static class InstanceHolder {
        private static RouterBizLogic INSTANCE = new RouterBizLogic();

        public static RouterBizLogic get() {
            return INSTANCE;
        }
    }

    public interface RouterBizCallback {
        public void success(String msg);

        public void error(String msg);
    }

    /**
     * Call this before either request method, because the scanner takes its Application from here
     * when it is first created.
     */
    public static void initContext(Application context) {
        application = context;
        getInstance();
    }

    public static RouterBizLogic getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Sends the JSON text {"method":"getDevInfo"} over UDP, with nameResultCallback as the
     * receiver of the result.
     */
    public void requestRouterNameInfo(RouterBizCallback callback) {
        nameCallback = callback;
        HashMap map = new HashMap();
        map.put("method", "getDevInfo");
        String msg = JSON.toJSONString(map);
        if (null == scanner) {
            scanner = new DeviceScanner(application);
        }
        scanner.startUdp(nameResultCallback, msg);
    }

    public void requestRouterUUID(RouterBizCallback callback, String psw) {
        uuidCallback = callback;
        HashMap map = new HashMap();
        map.put("method", "getUuid");
        // A null password is treated as empty so that the encoder never receives null.
        if (null == psw) {
            psw = "";
        }
        psw = Base64Util.encodeBase64(psw);
        map.put("secKey", "");
        map.put("pwSec", psw);

        String msg = JSON.toJSONString(map);
        if (null == scanner) {
            scanner = new DeviceScanner(application);
        }
        scanner.startUdp(uuidResultCallback, msg);
    }

    /**
     * Status 1 means success and any other value goes to error. The reply map is serialized
     * unchanged, and an empty string is passed if serialization throws. Nothing happens when no
     * callback has been stored.
     */
    private void notifyName(int status, Map data) {
        String result = "";
        if (nameCallback != null) {
            try {
                result = JSON.toJSONString(data);
            } catch (Exception e) {

            }
            if (status == 1) {
                nameCallback.success(result);
            } else {
                nameCallback.error(result);
            }
        }

    }

    /**
     * On status 1, the reply's inner data map gains a uuid field holding the Base64-decoded
     * uuidSec. For example, data {"uuidSec": s} becomes {"uuidSec": s, "uuid": decode(s)}. Both
     * maps are copied before the change, so the map passed in is left as it was.
     */
    private void notifyUuid(int status, Map data) {
        if (uuidCallback != null) {
            if (status == 1) {
                boolean isSuccess = false;
                try {
                    Map resultData = new HashMap(data);
                    Object dataObj = resultData.get("data");
                    if (dataObj != null && dataObj instanceof Map) {
                        Map dataMap = new HashMap((Map) dataObj);
                        Object uuidSecObj = dataMap.get("uuidSec");
                        if (uuidSecObj != null) {
                            dataMap.put("uuid", Base64Util.decodeBase64(uuidSecObj.toString()));
                            resultData.put("data", dataMap);
                            String result = JSON.toJSONString(resultData);
                            uuidCallback.success(result);
                            isSuccess = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when there is no inner data map, no uuidSec, or the decoding threw. The
                // reply still counts as a success and is passed through unchanged.
                if (!isSuccess) {
                    String result = "";
                    try {
                        result = JSON.toJSONString(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uuidCallback.success(result);
                }
            } else {
                // Any status other than 1 reports the raw reply as an error, with an empty string
                // if serialization fails.
                String result = "";
                try {
                    result = JSON.toJSONString(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uuidCallback.error(result);
            }
        }
    }

    /**
     * Returns null before initContext has run, an empty string if the Wi-Fi query throws, and
     * otherwise JSON such as {"wifilevel":3}.
     */
    public String requestWifiLevel() {
        String resultString = null;
        if (application == null) {
            return resultString;
        }
        resultString = "";
        try {
            WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Maps the RSSI onto 5 buckets, so the level runs from 0 to 4, and a stronger signal
            // gives a higher level.
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            Map map = new HashMap();
            map.put("wifilevel", level);

            resultString = JSON.toJSONString(map);
        } catch (Exception e) {
        }
        return resultString;
    }
}
