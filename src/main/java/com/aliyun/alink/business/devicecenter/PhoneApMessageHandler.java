/*
 * Handles JSON messages from a device during phone-AP provisioning and turns them into payloads
 * posted through the provisioning session's handler. The method field picks the branch. Device
 * info results register newly seen devices; Wi-Fi list results are merged by request id, decoded,
 * sorted and posted; switch-AP results post success or failure. Shared state lives on the
 * WifiScanTask passed in and on its provision, read and written through their static accessors.
 * Any failure inside the parse, including malformed JSON, is caught and logged, and nothing is
 * posted for that message.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.AlinkPhoneAPProvision;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.PhoneAPDeviceModel;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.WiFiModel;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneApMessageHandler implements MessageReceiver.MessageCallback {

    /**
     * The scan task whose attempts counter and Wi-Fi list this handler updates, and whose
     * provision owns the device map and the handler.
     */
    final AlinkPhoneAPProvision.WifiScanTask state;

    public PhoneApMessageHandler(AlinkPhoneAPProvision.WifiScanTask state) {
        this.state = state;
    }

    @Override
    public void onDataReceived(String data) {
        ALog.d("AlinkDC_AlinkPhoneAPProvision", "onReceive(),data=" + data);
        try {
            // All newlines are removed before parsing, including any inside string
            // values.
            String jsonData = data.replace("\n", "");

            JSONObject jsonObj = JSON.parseObject(jsonData);
            if (null == jsonObj)
                return;
            // code is read for every method but used only by the switchApResult branch.
            String method = jsonObj.getString("method");
            String code = jsonObj.getString("code");
            if (TextUtils.isEmpty(method)) {
                return;
            }

            if ("getDeviceInfoResult".equals(method)) {
                // 待配网设备--》手机 发现设备
                PhoneAPDeviceModel deviceModel = new PhoneAPDeviceModel();
                deviceModel.deviceId = jsonObj.getString("sn");
                deviceModel.host = jsonObj.getString("ip");
                deviceModel.model = jsonObj.getString("model");
                deviceModel.security = jsonObj.getString("security");
                // A message without sn is ignored, since devices are keyed by that id.
                if (TextUtils.isEmpty(deviceModel.deviceId)) {
                    return;
                }
                if (AlinkPhoneAPProvision.getPhoneApDevices(state.provision) == null) {
                    AlinkPhoneAPProvision.setPhoneApDevices(state.provision, new HashMap<String, PhoneAPDeviceModel>());
                }
                // Only the first info message per id is posted. Repeats from the same device
                // return here without a payload or a trace event.
                if (AlinkPhoneAPProvision.getPhoneApDevices(state.provision).containsKey(deviceModel.deviceId)) {
                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "onReceive(),exit");
                    return;
                }
                AlinkPhoneAPProvision.getPhoneApDevices(state.provision).put(deviceModel.deviceId, deviceModel);

                ALog.d("AlinkDC_AlinkPhoneAPProvision", "onReceive(),deviceFound sendMsg");
                AlinkPhoneAPProvision.getHandler(state.provision).postPayload(3, deviceModel);

                Map<String, String> argsMap = new HashMap<String, String>();
                argsMap.put("deviceId", deviceModel.deviceId);
                argsMap.put("model", deviceModel.model);
                DCTraceHelper.getTracker().sendEvent("ALP_phoneApDevFoundResult", argsMap);
            } else if ("getWifiListResult".equals(method)) {
                // 待配网设备--》手机 Wifi扫描信息
                String id = jsonObj.getString("id");
                // A missing or non-numeric id leaves attempts at 0, so that message counts as the
                // oldest round.
                int attempts = 0;
                try {
                    attempts = Integer.parseInt(id);
                } catch (Exception e) {
                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "recvTask , wifilist result id error, e" + e.toString());
                }

                // With a stored attempts of 2: id 1 is dropped here, id 2 is appended to the
                // current list, and id 3 clears the list, sets attempts to 3 and then appends.
                if (attempts < AlinkPhoneAPProvision.WifiScanTask.getAttempts(state)) { // id小于当前序号的结果已过期
                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "recvTask, wifilist id not right, cur = " + AlinkPhoneAPProvision.WifiScanTask.getScanner(state).getWifiListRequestId());
                    return;
                } else {
                    if (AlinkPhoneAPProvision.WifiScanTask.getWifiList(state) == null) {
                        AlinkPhoneAPProvision.WifiScanTask.setWifiList(state, new ArrayList<WiFiModel>());
                    }

                    if (attempts > AlinkPhoneAPProvision.WifiScanTask.getAttempts(state)) { //说明attempts变大啦, 清空之前的搜索结果，之前的都过期啦
                        AlinkPhoneAPProvision.WifiScanTask.getWifiList(state).clear();
                        AlinkPhoneAPProvision.WifiScanTask.setAttempts(state, attempts);
                    }

                    JSONArray jsonArray = (JSONArray) jsonObj.getJSONArray("list");
                    // Without a list array nothing is posted or traced, even if the stored list
                    // was just cleared for a newer id.
                    if (jsonArray != null) {
                        List<WiFiModel> recvWifiList = JSONArray.parseArray(jsonArray.toJSONString(), WiFiModel.class);
                        AlinkPhoneAPProvision.WifiScanTask.getWifiList(state).addAll(recvWifiList);

                        // The loop walks the whole merged list, so entries kept from earlier
                        // messages of the same round are decoded again.
                        for (WiFiModel wiFiModel : AlinkPhoneAPProvision.WifiScanTask.getWifiList(state)) {
                            // xssid解码后按GBK转为ssid，失败时直接使用xssid
                            if (!TextUtils.isEmpty(wiFiModel.xssid)) {
                                try {
                                    byte[] xssidData = ByteUtils.decode(wiFiModel.xssid);
                                    wiFiModel.ssid = new String(xssidData, "GBK");
                                } catch (Exception e) {
                                    ALog.d("AlinkDC_AlinkPhoneAPProvision", "getwifiList, xssid to gbk error, e" + e.toString());
                                    wiFiModel.ssid = wiFiModel.xssid;
                                }
                            }
                        }
                        // Wifi列表按字符排序
                        Collections.sort(AlinkPhoneAPProvision.WifiScanTask.getWifiList(state), new SsidComparator(this));

                        // Payload 4 carries the list accumulated for the current round so far, not
                        // only the entries from this message.
                        ALog.d("AlinkDC_AlinkPhoneAPProvision", "recvTask(), send wifilist result, list.size = " + AlinkPhoneAPProvision.WifiScanTask.getWifiList(state).size());

                        // 发送Wifi列表结果
                        AlinkPhoneAPProvision.getHandler(state.provision).postPayload(4, AlinkPhoneAPProvision.WifiScanTask.getWifiList(state));

                        // 上报扫描结果数
                        Map<String, String> argsMap = new HashMap<String, String>();
                        // The size is sent as a string because the trace arguments are a string
                        // map.
                        argsMap.put("wifiListSize", "" + AlinkPhoneAPProvision.WifiScanTask.getWifiList(state).size());
                        DCTraceHelper.getTracker().sendEvent("ALP_phoneApWifiListResult", argsMap);
                    }

                }

            } else if ("switchApResult".equals(method)) {
                String msg = jsonObj.getString("msg");

                Map<String, String> argsMap = new HashMap<String, String>();
                argsMap.put("code", code);
                argsMap.put("Msg", msg);
                DCTraceHelper.getTracker().sendEvent("ALP_phoneApSwitchWifiResult", argsMap);
                // Code "0" posts payload 5 with no data. Any other code posts 6 with the device's
                // msg, the same payload RequestTimeoutTask posts with "req_timeout". A message
                // without code throws here and ends in the catch below, so neither payload is
                // posted.
                if (code.equals("0")) {
                    AlinkPhoneAPProvision.getHandler(state.provision).postPayload(5, null);
                } else {
                    // failed
                    AlinkPhoneAPProvision.getHandler(state.provision).postPayload(6, msg);
                }
            }

        } catch (Exception e) {
            ALog.e("AlinkDC_AlinkPhoneAPProvision", "RecvTask(),parse error, e=" + e);
            e.printStackTrace();
        }
    }


}
