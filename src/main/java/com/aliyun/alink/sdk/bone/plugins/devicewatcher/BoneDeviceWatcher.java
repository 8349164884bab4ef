/*
 * Exposes device-watching calls to the JS bridge and turns matching push messages from a
 * DeviceBusiness into page-side events. onInitialize creates the DeviceBusiness and installs the
 * inner push listener, and every exported method fails through its callback until that has
 * happened. addUUIDs, removeUUIDs and removeAllUUID edit the watched set, while startWatch and
 * stopWatch switch watching on and off through the watchStarted flag; addUUIDs also starts
 * watching the first time. The listener's filter rejects every topic while block is true, which
 * onResume clears and onPause sets, so messages reach onDownStreamMessage only between those
 * calls.
 */
package com.aliyun.alink.sdk.bone.plugins.devicewatcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.downstream.DeviceBusiness;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.IJSBridge;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoneDeviceWatcher extends BaseBonePlugin {

    // 插件API名称
    public static final String API_NAME = "BoneDeviceWatcher";


    // 是否阻塞消息
    boolean block = true;
    // 是否启动监听
    boolean watchStarted = false;

    /**
     * Null until onInitialize runs; each exported method checks it before doing anything else.
     */
    DeviceBusiness deviceBusiness = null;

    /**
     * Entries are read with optString, so non-string elements are passed on in their string form.
     * Example: ["a","b"] calls watch(["a","b"]), starts watching if it is not already on, then
     * succeeds with an empty object.
     */
    @MethodExported
    public void addUUIDs(final JSONArray uuids, final BoneCallback callback) {
        if (null == deviceBusiness) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }
        if (uuids == null || uuids.length() == 0) {
            callback.failed("4502", "uuid is empty");
            return;
        }
        List<String> uuidList = new ArrayList<String>(uuids.length());
        for (int i = 0; i < uuids.length(); i++) {
            String uuid = uuids.optString(i);
            uuidList.add(uuid);
        }


        deviceBusiness.watch(uuidList);
        // Only the first add starts watching; later adds join the watch that is already running.
        if (!watchStarted) {
            _startWatch();
        }
        callback.success(new JSONObject());
    }

    /**
     * Uses the same conversion as addUUIDs; watching stays on even when the watched set becomes
     * empty.
     */
    @MethodExported
    public void removeUUIDs(final JSONArray uuids, final BoneCallback callback) {
        if (null == deviceBusiness) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }

        if (uuids == null || uuids.length() == 0) {
            callback.failed("4502", "uuid is empty");
            return;
        }

        List<String> uuidList = new ArrayList<String>(uuids.length());
        for (int i = 0; i < uuids.length(); i++) {
            String uuid = uuids.optString(i);
            uuidList.add(uuid);
        }

        deviceBusiness.unwatch(uuidList);
        callback.success(new JSONObject());
    }

    /**
     * Clears the watched set but leaves watchStarted and the running watch unchanged.
     */
    @MethodExported
    public void removeAllUUID(final BoneCallback callback) {
        if (null == deviceBusiness) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }
        deviceBusiness.unwatchAll();
        callback.success(new JSONObject());
    }

    /**
     * Replies {"result": true|false}; a null or empty uuid is rejected before DeviceBusiness is
     * asked.
     */
    @MethodExported
    public void hasUUID(final String uuid, final BoneCallback callback) {
        if (null == deviceBusiness) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }

        if (TextUtils.isEmpty(uuid)) {
            callback.failed("4501", "empty uuid");
            return;
        }
        boolean hasUUID = deviceBusiness.isWatched(uuid);

        JSONObject resultJsonObject = new JSONObject();
        // put declares JSONException, so the catch is needed for the code to compile.
        try {
            resultJsonObject.put("result", hasUUID);
        } catch (Exception e) {

        }
        callback.success(resultJsonObject);
    }

    /**
     * Reports the local flag, not state queried from DeviceBusiness.
     */
    @MethodExported
    public void isWatch(final BoneCallback callback) {
        if (null == deviceBusiness) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("result", watchStarted);
        } catch (Exception e) {
        }
        callback.success(resultJsonObject);

    }

    /**
     * Calls _startWatch even when watching is already on.
     */
    @MethodExported
    public void startWatch(final BoneCallback callback) {
        if (null == deviceBusiness) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }
        _startWatch();
        callback.success(new JSONObject());
    }

    @MethodExported
    public void stopWatch(final BoneCallback callback) {

        if (null == deviceBusiness) {
            callback.failed("4801", "ERROR_NOT_INITIALIZED");
            return;
        }
        _stopWatch();
        callback.success(new JSONObject());

    }


    @Override
    public void onInitialize(Context context, IJSBridge jsBridge) {
        super.onInitialize(context, jsBridge);
        deviceBusiness = new DeviceBusiness();
        deviceBusiness.setDownstreamListener(new DownStreamListener(), false);

    }

    /**
     * Lets filter accept the watched topics while the host is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        block = false;
    }

    /**
     * Makes filter reject every topic until the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        block = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops watching and detaches the listener first, so no further pushes arrive while the
     * watched set is cleared and DeviceBusiness is torn down.
     */
    @Override
    public void destroy() {
        super.destroy();
        deviceBusiness.stopWatching(1);
        deviceBusiness.setDownstreamListener(null, false);
        deviceBusiness.unwatchAll();
        deviceBusiness.destroy();
    }

    /**
     * The flag is set before the call, so isWatch reports true even while startWatching is still
     * running.
     */
    void _startWatch() {
        watchStarted = true;
        deviceBusiness.startWatching(1);
    }

    void _stopWatch() {

        watchStarted = false;
        deviceBusiness.stopWatching(1);
    }

    /**
     * Parses the push as JSON and drops it with a log if parsing fails or "method" is absent.
     * "deviceStatusChangeArray" becomes one "deviceStatusChange" event per watched device.
     * "open.callback.unify.deviceStatusChange" has its params.data flattened and is emitted as
     * both "deviceStatusChange" and "app.callback.unify.deviceStatusChange". Any other method is
     * emitted under its own name with its params.
     */
    protected void onDownStreamMessage(String downstream) {
        JSONObject downstreamMessage = null;
        String method = "";
        try {
            downstreamMessage = new JSONObject(downstream);
            if (null != downstreamMessage) {
                method = downstreamMessage.getString("method");
            }
        } catch (Exception e) {
            downstreamMessage = null;
            method = "";
            Log.e("BoneDeviceWatcher", "handleMessage()", e);
        }

        if (null != downstreamMessage) {
            // method_swap is the event name sent to the page, while method keeps the original
            // value that picks the branch below.
            String method_swap = method;
            if ("deviceStatusChangeArray".equalsIgnoreCase(method_swap)) {
                method_swap = "deviceStatusChange";
            }
            if ("open.callback.unify.deviceStatusChange".equalsIgnoreCase(method)) {
                method_swap = "deviceStatusChange";
                try {
                    // 将params.data中的字段展开到params中
                    JSONObject paramsObject = downstreamMessage.optJSONObject("params");
                    // Example: params {"uuid":"x","data":{"status":1}} becomes
                    // {"uuid":"x","status":1}; a key inside data overwrites a same-named key in
                    // params.
                    JSONObject paramsDataObject = paramsObject.optJSONObject("data");
                    if (paramsDataObject != null) {
                        paramsObject.remove("data");
                        Iterator<String> it = paramsDataObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object value = paramsDataObject.get(key);
                            paramsObject.put(key, value);
                        }
                    }
                } catch (Exception exception) {
                    Log.e("BoneDeviceWatcher", "onDownStreamMessage", exception);
                }
            }


            // Everything except the array form is emitted as a single event; params that are
            // missing or not an object are emitted as null.
            if (!"deviceStatusChangeArray".equalsIgnoreCase(method)) {
                try {
                    JSONObject paramsObject = downstreamMessage.optJSONObject("params");
                    jsBridge.emit(method_swap, paramsObject);
                    // The second event carries the same object as the first, including the
                    // flattened fields.
                    if ("open.callback.unify.deviceStatusChange".equalsIgnoreCase(method)) {
                        jsBridge.emit("app.callback.unify.deviceStatusChange", paramsObject);
                    }
                } catch (Exception e3) {
                    Log.e("BoneDeviceWatcher", "onDownStreamMessage", e3);
                }

            } else {
                try {
                    JSONArray jsonArray = downstreamMessage.getJSONArray("params");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        // Walks from the last element to the first, so events go out in reverse
                        // array order, and devices whose uuid is not watched are skipped. An
                        // element that is not an object or has no uuid throws, which ends the
                        // loop; the earlier elements are then not emitted.
                        for (int i = jsonArray.length() - 1; i >= 0; --i) {
                            JSONObject device = jsonArray.optJSONObject(i);
                            String uuid = device.getString("uuid");
                            if (deviceBusiness.isWatched(uuid)) {
                                jsBridge.emit(method_swap, device);
                            }
                        }
                    }
                } catch (Exception e2) {
                    Log.e("BoneDeviceWatcher", "onDownstreamDeviceStatusChangeArray", e2);

                }
            }
        }
    }

    /**
     * Bridges DeviceBusiness pushes into this plugin; filter decides which topics reach onCommand.
     */
    private class DownStreamListener implements IOnPushListener {

        @Override
        public void onCommand(String downstream) {
            BoneDeviceWatcher.this.onDownStreamMessage(downstream);
        }


        @Override
        public boolean filter(String topic) {
            // Matching ignores case. When not blocked, only the five listed topics are accepted.
            if (block) {
                return false;
            } else
                return "attachSubDevice".equalsIgnoreCase(topic)
                        || "detachSubDevice".equalsIgnoreCase(topic)
                        || "deviceStatusChange".equalsIgnoreCase(topic)
                        || "deviceStatusChangeArray".equalsIgnoreCase(topic)
                        || "open.callback.unify.deviceStatusChange".equalsIgnoreCase(topic);
        }
    }

}
