/*
 * JS-bridge plugin that drives phone-AP provisioning through one shared AlinkPhoneAPProvision,
 * created lazily by whichever exported method runs first. Each exported call starts an operation
 * and at once replies {"result":"success"}, which only means the call was made. Real outcomes
 * arrive later through the inner listener classes, which emit named events such as
 * discoverDevicesResult over jsBridge under API_NAME. The "host" and "security" that discovery
 * reports for each device are the same keys that searchWifiList and switchToAccessPoint read from
 * their JSON arguments.
 */
package com.aliyun.alink.sdk.bone.plugins.deviceconfig;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.PhoneAPDeviceModel;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.WiFiModel;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.utils.ALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoneDeviceHotspotConfigure extends BaseBonePlugin {

    private final static String TAG = "BoneDeviceHotspotConfigure";

    /**
     * Channel name under which every event from emit is sent.
     */
    public final static String API_NAME = "BoneDeviceHotspotConfigure";


    /**
     * Shared by all exported methods and listeners. It is created once on first use and then
     * reused, so DiscoveryListener reads device state from the same instance that discoverDevices
     * started.
     */
    private AlinkPhoneAPProvision phoneAPProvision = null;

    /**
     * Created once and reused by every later searchWifiList call.
     */
    private SearchWifiListListener searchWifiListListener = null;

    /**
     * Copy of the provision's device list, cleared and refilled each time a device is found.
     */
    private ArrayList<PhoneAPDeviceModel> discoveryDevices = null;


    /**
     * Reports success without checking anything.
     */
    @MethodExported
    public void isSupportedHotspot(BoneCallback bone) {
        succBoneCallback(bone);
    }

    @MethodExported
    public void autoSetupHotspot(BoneCallback bone) {
        if (phoneAPProvision == null) {
            phoneAPProvision = new AlinkPhoneAPProvision();
        }
        // The outcome is reported later as autoSetupHotspotResult. The reply below only confirms
        // that setup was started.
        phoneAPProvision.setupWifiAP(context, new AutoSetupHotSpotListener());
        succBoneCallback(bone);
    }

    @MethodExported
    public void closeHotspot(BoneCallback bone) {
        if (phoneAPProvision == null) {
            phoneAPProvision = new AlinkPhoneAPProvision();
        }
        phoneAPProvision.recoverWiFiConnect(context);
        succBoneCallback(bone);
    }


    @MethodExported
    public void discoverDevices(BoneCallback bone) {
        if (phoneAPProvision == null) {
            phoneAPProvision = new AlinkPhoneAPProvision();
        }
        // Each call registers a fresh DiscoveryListener, and results arrive as
        // discoverDevicesResult.
        phoneAPProvision.discoveryDevices(new DiscoveryListener());
        succBoneCallback(bone);
    }

    @MethodExported
    public void stopDiscoverDevices(BoneCallback bone) {
        if (phoneAPProvision == null) {
            phoneAPProvision = new AlinkPhoneAPProvision();
        }
        phoneAPProvision.stopDiscovery();
        succBoneCallback(bone);
    }

    @MethodExported
    public void searchWifiList(JSONObject param, BoneCallback bone) {
        ALog.d(TAG, "searchWifiList(), call");
        // A null param or an empty host returns without calling bone, so the JS caller gets no
        // reply. A missing "host" key makes getString throw, which is caught and logged, again
        // with no reply.
        if (param == null) {
            ALog.d(TAG, "searchWifiList(), params json is empty");
            return;
        }
        try {
            String host = param.getString("host");
            if (TextUtils.isEmpty(host)) {
                ALog.d(TAG, "searchWifiList(), host is empty");
                return;
            }
            if (phoneAPProvision == null) {
                phoneAPProvision = new AlinkPhoneAPProvision();
            }
            if (searchWifiListListener == null) {
                searchWifiListListener = new SearchWifiListListener();
            }
            // The Wi-Fi list, or a timeout, arrives later as searchWifiListResult.
            phoneAPProvision.getWiFiList(host, searchWifiListListener);
            succBoneCallback(bone);

        } catch (Exception e) {
            ALog.d(TAG, "searchWifiList(), err = " + e.toString());
        }
    }

    @MethodExported
    public void stopSearchWifiList(BoneCallback bone) {
        if (phoneAPProvision == null) {
            phoneAPProvision = new AlinkPhoneAPProvision();
        }
        phoneAPProvision.stopDeviceUnicast();
        succBoneCallback(bone);
    }

    @MethodExported
    public void switchToAccessPoint(JSONObject device, JSONObject wifi, BoneCallback bone) {
        ALog.d(TAG, "switchToAccessPoint(), call");
        // Here device must carry "host" and "security", and wifi must carry "ssid" and "password".
        // A missing key throws and is caught with no reply. Only host and ssid are checked for
        // emptiness, so an empty password is passed through.
        if (device == null || wifi == null) {
            ALog.d(TAG, "switchToAccessPoint(), parmas is empty");
            return;
        }
        try {
            String host = device.getString("host");
            String security = device.getString("security");
            String ssid = wifi.getString("ssid");
            String pwd = wifi.getString("password");
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ssid)) {
                ALog.d(TAG, "switchToAccessPoint(), host or ssid is empty");
                return;
            }

            ALog.d(TAG, "swithchToAccessPoint(), host = " + host + " ,security = " + security + " ,ssid=" + ssid);

            if (phoneAPProvision == null) {
                phoneAPProvision = new AlinkPhoneAPProvision();
            }
            // The outcome arrives as switchToAccessPointResult through a new SwitchAPListener.
            phoneAPProvision.switchAP(host, ssid, pwd, security, new SwitchAPListener());
            succBoneCallback(bone);
        } catch (Exception e) {
            ALog.d(TAG, "switchToAccessPoint(), err = " + e.toString());
        }
    }

    /**
     * The catch is empty, so a failed put would still send an empty object as a success.
     */
    private void succBoneCallback(BoneCallback bone) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", "success");
        } catch (Exception e) {
        }

        bone.success(jsonObject);
    }

    /**
     * Success emits {"result":{"result":"success"}}, while failure emits {"error":{"msg":e}}. Both
     * use the same event name, so the receiver tells them apart by the top-level key.
     */
    private class SwitchAPListener implements AlinkPhoneAPProvision.ISwitchAPListenr {

        @Override
        public void onSucc() {
            try {
                JSONObject result = new JSONObject();
                result.put("result", "success");
                JSONObject params = new JSONObject();
                params.put("result", result);
                emit("switchToAccessPointResult", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String e) {
            try {
                JSONObject error = new JSONObject();
                error.put("msg", e);
                JSONObject params = new JSONObject();
                params.put("error", error);
                emit("switchToAccessPointResult", params);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    private class SearchWifiListListener implements AlinkPhoneAPProvision.IGetWiFiListListener {

        @Override
        public void onResult(List<WiFiModel> list) {
            // A null or empty list emits no event at all, so the JS side hears nothing.
            if (list == null || list.size() == 0) {
                return;
            }
            try {
                // Builds {"result":{"wifiList":[{xssid,ssid,rssi,auth},...]}} for the event.
                JSONArray JWiFis = new JSONArray();
                for (WiFiModel wifi : list) {
                    JSONObject json = new JSONObject();
                    json.put("xssid", wifi.xssid);
                    json.put("ssid", wifi.ssid);
                    json.put("rssi", wifi.rssi);
                    json.put("auth", wifi.auth);
                    JWiFis.put(json);
                }
                JSONObject params = new JSONObject();
                params.put("wifiList", JWiFis);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", params);
                emit("searchWifiListResult", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTimeOut() {
            try {
                JSONObject error = new JSONObject();
                error.put("code", "TIMEOUT");
                JSONObject params = new JSONObject();
                params.put("error", error);
                emit("searchWifiListResult", params);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    private class DiscoveryListener implements AlinkPhoneAPProvision.IDiscoveryListener {
        @Override
        public void onFound(PhoneAPDeviceModel deviceModel) {
            ALog.d(TAG, "discovery, onFound()");
            if (discoveryDevices == null) {
                discoveryDevices = new ArrayList<>();
            }
            discoveryDevices.clear();
            discoveryDevices.addAll(phoneAPProvision.getDiscoveryDevices());
            ALog.d(TAG, "discovey, onFound(),size = " + discoveryDevices.size());
            // An empty list emits nothing.
            if (discoveryDevices.size() == 0) {
                return;
            }
            try {
                JSONArray jDevices = new JSONArray();
                for (PhoneAPDeviceModel device : discoveryDevices) {
                    JSONObject json = new JSONObject();
                    // The device id is sent under the key "sn".
                    json.put("sn", device.deviceId);
                    json.put("host", device.host);
                    json.put("model", device.model);
                    json.put("security", device.security);
                    jDevices.put(json);
                }
                JSONObject params = new JSONObject();
                params.put("devices", jDevices);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", params);
                emit("discoverDevicesResult", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Both outcomes emit autoSetupHotspotResult. Unlike the other listeners, failure comes as an
     * inner "result" of "failure", not under an "error" key.
     */
    private class AutoSetupHotSpotListener implements AlinkPhoneAPProvision.ISetupWifiAPListener {

        @Override
        public void onEnable() {
            try {
                JSONObject result = new JSONObject();
                result.put("result", "success");
                JSONObject params = new JSONObject();
                params.put("result", result);
                emit("autoSetupHotspotResult", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFail() {
            try {
                JSONObject result = new JSONObject();
                result.put("result", "failure");
                JSONObject params = new JSONObject();
                params.put("result", result);
                emit("autoSetupHotspotResult", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Adds the event name to the payload itself under "method", changing the passed object, then
     * emits it. For example, the discovery payload becomes
     * {"result":{"devices":[...]},"method":"discoverDevicesResult"}.
     */
    private void emit(String method, JSONObject json) {
        try {
            json.put("method", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsBridge.emit(API_NAME, json);
    }

}
