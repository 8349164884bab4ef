/*
 * Wraps the enrollee add, status, activate, delete, list and ignore calls to the MTOP service and
 * keeps a local cache of their results. Each request method checks its input, builds a request,
 * and wraps the caller's listener in an EnrolleeListener. That listener chooses its action by API
 * name: it updates the devices map or the statusConfigs map, sends trace events, and then forwards
 * the response to the caller. A list response rebuilds the device cache and fills the status
 * configs while they are empty. A status response updates one device and passes it to the
 * registered IDeviceEnrolleeListeners through ThreadTools.runOnUiThread.
 */
package com.aliyun.alink.business.devicecenter.deviceenrollee;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCConfigure;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcEnrolleeActiveRequest;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcEnrolleeAddRequest;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcEnrolleeDeleteRequest;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcEnrolleeIgnoreRequest;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcEnrolleeListGetRequest;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcEnrolleeStatusGetRequest;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceEnrolleeBusiness {
    /**
     * EnrolleeListener compares request.getAPI_NAME() against these names to choose its handling,
     * so they must equal the names the request classes report.
     */
    private final static String ADD_API = DCConfigure.mtopPre + "uc.enrollee.add";
    private final static String STATUS_GET_API = DCConfigure.mtopPre + "uc.enrollee.status.get";
    private final static String ACTIVE_API = DCConfigure.mtopPre + "uc.enrollee.active";
    private final static String DELETE_API = DCConfigure.mtopPre + "uc.enrollee.delete";
    private final static String LIST_GET_API = DCConfigure.mtopPre + "uc.enrollee.list.get";
    private final static String IGNORE_API = DCConfigure.mtopPre + "uc.enrollee.ignore";
    /**
     * Created lazily by getInstance, which also runs init on the new object.
     */
    private static DeviceEnrolleeBusiness ins = null;

    /**
     * Device cache keyed by DeviceEnrolleeData.id; only entries with a non-empty id are stored.
     */
    private ArrayMap<String,DeviceEnrolleeData> devices = null;
    private ArrayList<IDeviceEnrolleeListener> listeners = null;
    /**
     * Timeout and retry settings per status, filled from a list response while this map is still
     * empty.
     */
    private ArrayMap<DeviceEnrolleeStatus,DeviceEnrolleeConfigStatus> statusConfigs = null;

    public static DeviceEnrolleeBusiness getInstance() {
        if (ins == null) {
            ins = new DeviceEnrolleeBusiness();
            ins.init();
        }
        return ins;
    }

    private void init() {
        ALog.d("DeviceEnrolleeBusiness","init()");
        devices = new ArrayMap<String, DeviceEnrolleeData>();
        listeners = new ArrayList<IDeviceEnrolleeListener>();
        statusConfigs = new ArrayMap<DeviceEnrolleeStatus, DeviceEnrolleeConfigStatus>();
    }

    /**
     * Returns a new list copied from the cache, or null rather than an empty list when nothing is
     * cached.
     */
    public List<DeviceEnrolleeData> getAllDevices(){
        if( devices == null || devices.size() == 0 ){
            return null;
        }
        return new ArrayList<DeviceEnrolleeData>(devices.values());
    }

    public DeviceEnrolleeData getDeviceData(String id){
        ALog.d("DeviceEnrolleeBusiness","getDeviceData(), id ="+ id);
        if( TextUtils.isEmpty(id) || devices == null || devices.size() == 0 ){
            return null;
        }
        return devices.get(id);
    }

    public DeviceEnrolleeConfigStatus getStatusConfig(DeviceEnrolleeStatus status){
        if( statusConfigs == null ){
            return null;
        }
        return statusConfigs.get(status);
    }
    /**
     * Retry count configured for TOBEACTIVE, or 0 until a list response has supplied that config.
     */
    public int getActiveRetryTimes(){
        DeviceEnrolleeConfigStatus tobeactive = getStatusConfig(DeviceEnrolleeStatus.TOBEACTIVE);
        if( tobeactive != null ) {
            return tobeactive.retryTimes;
        }
        return 0;
    }

    /**
     * Requires a model and at least one of mac or sn. For example, model "M" with mac "" and sn
     * "S1" passes, while an empty model returns at once without calling the listener. The track
     * map is also handed to the EnrolleeListener, so the success and failure events carry the same
     * model, mac and sn as the request event.
     */
    public void reqEnrolleeAddDevice(String model, String mac, String sn, boolean async, MTopBusiness.IListener listener) {
        if (TextUtils.isEmpty(model) || (TextUtils.isEmpty(mac)&&TextUtils.isEmpty(sn)) ) {
            ALog.d("DeviceEnrolleeBusiness", "enrolleeAddDevice(),empty input");
            return;
        }

        ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeAddDevice: call");
        Map track = new HashMap();
        MTopBusiness business = new MTopBusiness();
        final MtopAlinkUcEnrolleeAddRequest request = new MtopAlinkUcEnrolleeAddRequest();

        // When async is true, the request is marked as coming from the app and its source is set.
        // Otherwise no source is set and the event is tagged as coming from the device.
        if (async) {
            request.setSource("app");
            track.put("from", "app");
        } else {
            track.put("from", "device");
        }
        request.setModel(model);
        track.put("model", model);
        if( !TextUtils.isEmpty(mac) ) {
            request.setMac(mac);
            track.put("mac", mac);
        }
        if( !TextUtils.isEmpty(sn) ) {
            request.setSn(sn);
            track.put("sn", sn);
        }
        // Local record built from the inputs; on success EnrolleeListener merges it into the
        // cache.
        DeviceEnrolleeData data = new DeviceEnrolleeData(mac,sn,model);
        EnrolleeListener enrolleeListener = new EnrolleeListener(request.getAPI_NAME(), listener);
        enrolleeListener.setData(data);
        enrolleeListener.setParams(track);
        business.setListener(enrolleeListener);
        business.request(request, null);
        DCTraceHelper.getTracker().sendEvent("ALP_enrolleeAddDevice",track);
    }

    /**
     * Uses the same input rule as adding. On success, the reply fills this record's detail fields
     * and listeners are told of the new status.
     */
    public void reqEnrolleeStatusGet(String model,String mac,String sn,MTopBusiness.IListener listener){
        if (TextUtils.isEmpty(model) || (TextUtils.isEmpty(mac)&&TextUtils.isEmpty(sn)) ) {
            ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeStatusGet(),empty input");
            return;
        }
        ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeStatusGet: call");
        MTopBusiness business = new MTopBusiness();
        final MtopAlinkUcEnrolleeStatusGetRequest request = new MtopAlinkUcEnrolleeStatusGetRequest();
        request.setModel(model);
        if( !TextUtils.isEmpty(mac) ) {
            request.setMac(mac);
        }
        if( !TextUtils.isEmpty(sn) ) {
            request.setSn(sn);
        }
        DeviceEnrolleeData data = new DeviceEnrolleeData(mac,sn,model);
        EnrolleeListener enrolleeListener = new EnrolleeListener(request.getAPI_NAME(), listener);
        enrolleeListener.setData(data);
        business.setListener(enrolleeListener);
        business.request(request, null);

    }

    /**
     * Uses the same input rule as adding. Success only sends a trace event and leaves the cache
     * unchanged.
     */
    public void reqEnrolleeActive(String model,String mac,String sn,MTopBusiness.IListener listener){
        if (TextUtils.isEmpty(model) || (TextUtils.isEmpty(mac)&&TextUtils.isEmpty(sn)) ) {
            ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeActive(),empty input");
            return;
        }
        ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeActive: call");
        Map track = new HashMap();

        MTopBusiness business = new MTopBusiness();
        final MtopAlinkUcEnrolleeActiveRequest request = new MtopAlinkUcEnrolleeActiveRequest();
        request.setModel(model);
        track.put("model", model);
        if( !TextUtils.isEmpty(mac) ) {
            request.setMac(mac);
            track.put("mac", mac);
        }
        if( !TextUtils.isEmpty(sn) ) {
            request.setSn(sn);
            track.put("sn", sn);
        }
        DeviceEnrolleeData data = new DeviceEnrolleeData(mac,sn,model);
        EnrolleeListener enrolleeListener = new EnrolleeListener(request.getAPI_NAME(), listener);
        enrolleeListener.setData(data);
        enrolleeListener.setParams(track);
        business.setListener(enrolleeListener);
        business.request(request, null);
        DCTraceHelper.getTracker().sendEvent("ALP_enrolleeActiveDevice",track);
    }

    /**
     * Uses the same input rule as adding. Success removes the device with this record's id from
     * the cache and sends a trace event.
     */
    public void reqEnrolleeDelete(String model,String mac,String sn,MTopBusiness.IListener listener){
        if (TextUtils.isEmpty(model) || (TextUtils.isEmpty(mac)&&TextUtils.isEmpty(sn)) ) {
            ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeDelete(),empty input");
            return;
        }
        ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeDelete: call");
        Map track = new HashMap();

        MTopBusiness business = new MTopBusiness();
        final MtopAlinkUcEnrolleeDeleteRequest request = new MtopAlinkUcEnrolleeDeleteRequest();
        request.setModel(model);
        track.put("model", model);
        if( !TextUtils.isEmpty(mac) ) {
            request.setMac(mac);
            track.put("mac", mac);
        }
        if( !TextUtils.isEmpty(sn) ) {
            request.setSn(sn);
            track.put("sn", sn);
        }
        DeviceEnrolleeData data = new DeviceEnrolleeData(mac,sn,model);
        EnrolleeListener enrolleeListener = new EnrolleeListener(request.getAPI_NAME(), listener);
        enrolleeListener.setData(data);
        enrolleeListener.setParams(track);
        business.setListener(enrolleeListener);
        business.request(request, null);
        DCTraceHelper.getTracker().sendEvent("ALP_enrolleeDelDevice",track);
    }

    /**
     * Takes no device input. On success, the whole device cache is replaced by the returned
     * deviceList.
     */
    public void reqEnrolleeListGet(MTopBusiness.IListener listener){
        ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeListGet: call");
        MTopBusiness business = new MTopBusiness();
        final MtopAlinkUcEnrolleeListGetRequest request = new MtopAlinkUcEnrolleeListGetRequest();
        EnrolleeListener enrolleeListener = new EnrolleeListener(request.getAPI_NAME(), listener);
        business.setListener(enrolleeListener);
        business.request(request, null);
    }

    /**
     * Unlike the other requests, the device is sent as a JSON array holding one object with model
     * plus whichever of mac and sn are non-empty. Success removes the device from the cache but
     * sends no trace event.
     */
    public void reqEnrolleeIgnoreDevice(String model, String mac, String sn, MTopBusiness.IListener listener) {
        if (TextUtils.isEmpty(model) || (TextUtils.isEmpty(mac) && TextUtils.isEmpty(sn))) {
            ALog.d("DeviceEnrolleeBusiness", "reqEnrolleeIgnoreDevice: empty");
            return;
        }
        MTopBusiness business = new MTopBusiness();
        final MtopAlinkUcEnrolleeIgnoreRequest request = new MtopAlinkUcEnrolleeIgnoreRequest();
        JSONObject object = new JSONObject();
        if (!TextUtils.isEmpty(mac)) {
            object.put("mac", mac);
        }
        if (!TextUtils.isEmpty(sn)) {
            object.put("sn", sn);
        }
        object.put("model", model);
        JSONArray arr = new JSONArray();
        arr.add(object);
        request.setDeviceList(arr.toJSONString());
        DeviceEnrolleeData data = new DeviceEnrolleeData(mac, sn, model);
        EnrolleeListener enrolleeListener = new EnrolleeListener(request.getAPI_NAME(), listener);
        enrolleeListener.setData(data);
        business.setListener(enrolleeListener);
        business.request(request, null);
    }

    /**
     * Null is ignored and duplicates are not checked, so a listener added twice is notified twice
     * for each status change.
     */
    public void registerDeviceEnrolleeListener(IDeviceEnrolleeListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<IDeviceEnrolleeListener>();
        }
        ALog.d("DeviceEnrolleeBusiness", "registerDeviceEnrolleeListener: call");
        listeners.add(listener);
    }

    /**
     * ArrayList.remove drops only one occurrence, so a listener added twice needs two calls to
     * remove it.
     */
    public void unregisterDeviceEnrolleeListener(IDeviceEnrolleeListener listener) {
        if (listener == null || listeners == null || listeners.size() == 0) {
            return;
        }
        ALog.d("DeviceEnrolleeBusiness", "unregisterDeviceEnrolleeListener: call");
        listeners.remove(listener);
    }

    /**
     * Handles one request's response. It updates the cache and tracking according to apiName, then
     * hands off to the caller's listener. The request method sets data and params before sending
     * the request.
     */
    class EnrolleeListener implements MTopBusiness.IListener {
        private String apiName;
        private MTopBusiness.IListener listener;
        private DeviceEnrolleeData data;
        private Map params;

        public EnrolleeListener(String apiName, MTopBusiness.IListener listener) {
            this.apiName = apiName;
            this.listener = listener;
        }

        public void setData(DeviceEnrolleeData data) {
            this.data = data;
        }
        public void setParams(Map params){
            this.params = params;
        }

        @Override
        public void onSuccess(IMTopRequest request, MTopResponse response) {
            // An empty apiName skips all cache and trace work, but the caller's listener below is
            // still called.
            if (!TextUtils.isEmpty(apiName)) {
                try {
                    if (LIST_GET_API.equals(apiName)) {
                        // Status configs are parsed only while the map is empty, so later list
                        // responses do not refresh them.
                        if( statusConfigs == null || statusConfigs.size() < 1 ) {
                            parseConfigStatus((JSONObject) response.data.data);
                        }
                        JSONObject obj = (JSONObject) response.data.data;
                        // A null payload ends the handling here, leaving the cache as it was.
                        if( obj == null ){
                            return;
                        }
                        // The cache is cleared before the new list is read, so devices missing
                        // from the reply drop out. When entries share an id, the last one wins.
                        if (devices != null) {
                            devices.clear();
                        }
                        JSONArray jsonArray = obj.getJSONArray("deviceList");
                        if( jsonArray == null ){
                            jsonArray = new JSONArray();
                        }
                        if (devices == null) {
                            devices = new ArrayMap<String, DeviceEnrolleeData>();
                        }
                        for (int i = 0 ;i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DeviceEnrolleeData data =  DeviceEnrolleeData.parse(jsonObject);
                            if( data != null && !TextUtils.isEmpty(data.id) ){
                                devices.put(data.id,data);
                            }
                        }
                    } else if (ADD_API.equals(apiName)) {
                        // updateDevice inserts the new record, or for a known id copies its status
                        // fields onto the cached one.
                        updateDevice(data);
                        if( params == null ) {
                            params = new HashMap();
                        }
                        DCTraceHelper.getTracker().sendEvent("ALP_enrolleeAddDeviceSuccess", params);

                    } else if( STATUS_GET_API.equals(apiName) ){
                        // The reply's detail fills the record built at request time, which is then
                        // merged into the cache and passed to ThreadTools.runOnUiThread for the
                        // listeners.
                        JSONObject detailObj = (JSONObject) response.data.data;
                        data.parseDetailData(detailObj);
                        updateDevice(data);
                        ThreadTools.runOnUiThread(new StatusNotifier(data));
                    } else if (ACTIVE_API.equals(apiName)) {
                        if( params == null ) {
                            params = new HashMap();
                        }
                        DCTraceHelper.getTracker().sendEvent("ALP_enrolleeActiveDeviceSuccess", params);
                    }else if( DELETE_API.equals(apiName) || IGNORE_API.equals(apiName) ){
                        // Both delete and ignore drop the cached entry, but only delete sends a
                        // success trace event.
                        if (devices != null && data != null && devices.containsKey(data.id)) {
                            devices.remove(data.id);
                        }
                        if( DELETE_API.equals(apiName) ) {
                            if (params == null) {
                                params = new HashMap();
                            }
                            DCTraceHelper.getTracker().sendEvent("ALP_enrolleeDelDeviceSuccess", params);
                        }
                    }

                } catch (Exception e) {
                    // Any error while parsing or updating is logged and swallowed, so the caller's
                    // listener below still runs.
                    ALog.d("DeviceEnrolleeBusiness", "onSuccess: handle Biz error, e=" + e);
                }

            }
            if (listener != null) {
                listener.onSuccess(request, response);
            }
        }

        @Override
        public void onFailed(IMTopRequest request, MTopResponse response) {
            // The caller hears of the failure first, and the tracking below runs afterwards.
            if( listener != null ){
                listener.onFailed(request,response);
            }
            if (!TextUtils.isEmpty(apiName)) {
                if( params == null ) {
                    params = new HashMap();
                }
                // The code is "1" for a network error and "4" for any other failure, including a
                // null response.
                if (response != null && response.isNetworkError()) {
                    params.put("code", "1");
                } else {
                    params.put("code", "4");
                }
                String subCode = "";
                String msg  = "";
                // If the response or its data is null, the exception is swallowed and subCode and
                // msg stay empty.
                try{
                    subCode = response.data.code;
                    msg = response.toString();
                }catch(Exception e){

                }
                params.put("subCode", subCode);
                params.put("msg", msg);

                // Failure events are sent only for add, activate and delete; failures of status,
                // list and ignore only reach the caller.
                try {
                    if (ADD_API.equals(apiName)) {
                        DCTraceHelper.getTracker().sendEvent("ALP_enrolleeAddDeviceFailed", params);
                    } else if (ACTIVE_API.equals(apiName)) {
                        DCTraceHelper.getTracker().sendEvent("ALP_enrolleeActiveDeviceFailed", params);
                    } else if (DELETE_API.equals(apiName)) {
                        DCTraceHelper.getTracker().sendEvent("ALP_enrolleeDelDeviceFailed", params);
                    }
                } catch (Exception e) {
                    ALog.d("DeviceEnrolleeBusiness", "onFailed: tacker error, e=" + e);
                }
            }

        }

        @Override
        public boolean needUISafety() {
            // Defers to the caller's listener, and defaults to false when there is none.
            return listener != null ? listener.needUISafety() : false;
        }
    }

    /**
     * Fills statusConfigs from the statusConfig array. Entries that fail to parse or lack a status
     * are skipped, and a repeated status keeps its last entry.
     */
    private void parseConfigStatus(JSONObject jsonObject){
        ALog.d("DeviceEnrolleeBusiness", "parseConfigStatus: call");
        if( jsonObject!= null ){
            if( statusConfigs == null ) {
                statusConfigs = new ArrayMap<DeviceEnrolleeStatus, DeviceEnrolleeConfigStatus>();
            }
            JSONArray jsonArray = jsonObject.getJSONArray("statusConfig");
            if( jsonArray == null || jsonArray.size() < 1 ){
                return;
            }
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                DeviceEnrolleeConfigStatus _status = DeviceEnrolleeConfigStatus.parse(object);
                if( _status != null && _status.status != null ) {
                    statusConfigs.put(_status.status, _status);
                }
            }
        }
    }

    /**
     * A new id is inserted as it is. For a known id, only status, statusExtra and statusStartTime
     * are copied onto the cached object, so its other fields are kept. Records with no id are
     * ignored.
     */
    private void updateDevice(DeviceEnrolleeData data){
        if( devices != null && data != null && !TextUtils.isEmpty(data.id) ) {
            if( !devices.containsKey(data.id) ){
                devices.put(data.id,data);
            }else{
                DeviceEnrolleeData _data = devices.get(data.id);
                _data.status = data.status;
                _data.statusExtra= data.statusExtra;
                _data.statusStartTime = data.statusStartTime;
                devices.put(_data.id,_data);
            }
        }
    }

    /**
     * Carries one device record to the registered listeners. A listener that throws is logged, and
     * the remaining listeners are still called.
     */
    class StatusNotifier implements Runnable{
        public DeviceEnrolleeData data = null;
        public StatusNotifier(DeviceEnrolleeData data) {
            this.data = data;
        }

        @Override
        public void run() {
            if( listeners != null && listeners.size() != 0 ){
                for( IDeviceEnrolleeListener listener : listeners){
                    try{
                        listener.onDeviceStatusChange(data);
                    }catch (Exception e){
                        ALog.d("DeviceEnrolleeBusiness", "NotifyMainTask: onDeviceStatusChange error,"+ e );
                    }
                }
            }
        }
    }
}
