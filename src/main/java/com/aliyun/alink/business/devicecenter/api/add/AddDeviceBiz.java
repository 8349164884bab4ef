/*
 * Drives one add-device flow and reports each stage to an IAddDeviceListener. startAddDevice
 * checks the model and the current ssid, then asks DeviceCenterBiz to prepare broadcast setup.
 * toggleProvision starts setup and a main-thread timeout; a result whose state is
 * CODE_CONFIG_SUCC_WAIT_ACTIVE stops setup and starts a LoopEnrolleeBiz for the reported mac and
 * sn. The provisioning flag and the enrolleeBiz reference mark which stage is live, and stopAll
 * clears both along with the timeout.
 */
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.aliyun.alink.business.devicecenter.DeviceEnrolleeCallback;
import com.aliyun.alink.business.devicecenter.LoopEnrolleeBiz;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeData;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.Map;

/**
 * 添加设备：检查 → 准备配网 → 广播配网（等设备报告已连上路由器并等待激活）→ 入网（LoopEnrolleeBiz）。
 * 超时从开始配网算起，覆盖配网和入网。所有回调都在主线程。
 */
public class AddDeviceBiz {
    private static final String TAG = "AlinkDC_AddDeviceBiz";
    private static AddDeviceBiz instance = null;

    /**
     * Main-looper handler that owns the timeout. timeoutTask is one fixed instance so that
     * removeCallbacks can cancel exactly it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceInfo device = null;
    private Context context = null;
    private IAddDeviceListener listener = null;
    private LoopEnrolleeBiz enrolleeBiz = null;
    /**
     * True from toggleProvision until a setup result, failure, timeout or stopAll. Setup callbacks
     * arriving after that are ignored.
     */
    private boolean provisioning = false;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public static AddDeviceBiz getInstance() {
        if (instance == null) {
            instance = new AddDeviceBiz();
        }
        return instance;
    }

    private AddDeviceBiz() {
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        // Kept as the application context because toggleProvision reuses it later.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The ssid is read up front but tested only after the model check, so a missing model is
        // the error reported first.
        String ssid = DeviceCenterBiz.getInstance().getCurrentSsid(this.context);
        if (device == null || TextUtils.isEmpty(device.model)) {
            listener.onPreCheck(false, DCErrorCode.PARAMS_ERROR().setMsg("device model is empty"));
            return;
        }
        if (TextUtils.isEmpty(ssid)) {
            listener.onPreCheck(false, DCErrorCode.PARAMS_ERROR().setMsg("wifi is not connected"));
            return;
        }
        // Success is reported synchronously, before prepare starts. Later either
        // onProvisionPrepare or a second onPreCheck(false) follows on the UI thread.
        listener.onPreCheck(true, null);

        DCPrepareParams params = new DCPrepareParams();
        params.type = DCType.Alibaba;
        params.mode = DCAliMode.Broadcast;
        params.version = 2;
        params.ssid = ssid;
        DeviceCenterBiz.getInstance().prepareDeviceConfig(this.context, params, new IPrepareCallback() {
            @Override
            public void onSuccess() {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddDeviceBiz.this.listener.onProvisionPrepare();
                    }
                });
            }

            @Override
            public void onFailure(final DCErrorCode error) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddDeviceBiz.this.listener.onPreCheck(false, error);
                    }
                });
            }
        });
    }

    public void toggleProvision(String ssid, String password, int timeoutSec) {
        ALog.d(TAG, "toggleProvision(),ssid=" + ssid);
        // Needs startAddDevice to have set the listener, context and device. Any earlier run is
        // torn down first, so toggling again cancels the old timeout and setup before restarting.
        stopAll();
        provisioning = true;
        listener.onProvisioning();
        // One timeout covers setup and joining together: 30 seconds posts after 30000 ms. The long
        // multiply keeps large values from overflowing int.
        handler.postDelayed(timeoutTask, timeoutSec * 1000L);

        DCAlibabaConfigParams params = new DCAlibabaConfigParams();
        params.aliMode = DCAliMode.Broadcast;
        params.aliVersion = 2;
        params.ssid = ssid;
        params.password = password;
        params.model = device.model;
        // Sends device.model with filtering on, so the device set before startAddDevice must still
        // be set here.
        params.shouldFilterModel = true;
        DeviceCenterBiz.getInstance().startDeviceConfig(context, params, new IConfigCallback() {
            @Override
            public void onSuccess(final Map data) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onProvisionResult(data);
                    }
                });
            }

            @Override
            public void onFailure(final DCErrorCode error) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onProvisionFail(error);
                    }
                });
            }
        });
    }

    private void onProvisionResult(Map data) {
        ALog.d(TAG, "onProvisionResult()," + data);
        // Only a map whose state is CODE_CONFIG_SUCC_WAIT_ACTIVE, arriving while provisioning is
        // true, moves on. Other reports are ignored, and so is a repeat success after the first.
        if (!provisioning || data == null || !"CODE_CONFIG_SUCC_WAIT_ACTIVE".equals(data.get("state"))) {
            return;
        }
        // The flag is cleared and setup stopped directly instead of through stopAll. That leaves
        // the timeout running, so it still bounds the joining stage.
        provisioning = false;
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        listener.onProvisionedResult(true, null);

        // mac and sn are cast straight from the result map, so a value of another type throws
        // ClassCastException here.
        DeviceEnrolleeData enrolleeData = new DeviceEnrolleeData((String) data.get("mac"), (String) data.get("sn"), device.model);
        enrolleeData.isEnrolleeAddFromApp = true;
        enrolleeBiz = new LoopEnrolleeBiz(enrolleeData);
        enrolleeBiz.setCallback(new DeviceEnrolleeCallback() {
            @Override
            public void onSuccess(String uuid) {
                // Both outcomes call stopAll first, which cancels the timeout and drops
                // enrolleeBiz before the listener hears the result.
                stopAll();
                listener.onJoinedResult(true, uuid, null);
            }

            @Override
            public void onFail(DCErrorCode error) {
                stopAll();
                listener.onJoinedResult(false, null, error);
            }

            @Override
            public void onStatusChange(DeviceEnrolleeStatus status) {
                // Relies on JoinStep listing its constants in the same order as
                // DeviceEnrolleeStatus.
                listener.onJoining(DeviceInfo.JoinStep.from(status));
            }
        });
        enrolleeBiz.start();
    }

    private void onProvisionFail(DCErrorCode error) {
        // Failures that arrive after success, timeout or stopAll are dropped.
        if (!provisioning) {
            return;
        }
        stopAll();
        listener.onProvisionedResult(false, error);
    }

    private void onTimeout() {
        ALog.d(TAG, "onTimeout(),provisioning=" + provisioning);
        // The stage is captured before stopAll clears it. If setup is still running, a setup
        // failure is reported; if an enrollee exists, a join failure is reported; if neither is
        // live, nothing is reported.
        boolean joining = enrolleeBiz != null;
        boolean wasProvisioning = provisioning;
        stopAll();
        DCErrorCode error = DCErrorCode.CONFIG_ERROR().setMsg("timeout");
        if (wasProvisioning) {
            listener.onProvisionedResult(false, error);
        } else if (joining) {
            listener.onJoinedResult(false, null, error);
        }
    }

    // 停止配网、入网和超时计时
    private void stopAll() {
        handler.removeCallbacks(timeoutTask);
        // Setup is stopped only while the flag is set, so repeated calls do not call
        // stopDeviceConfig again.
        if (provisioning) {
            provisioning = false;
            DeviceCenterBiz.getInstance().stopDeviceConfig();
        }
        if (enrolleeBiz != null) {
            enrolleeBiz.stop();
            // Nulling the reference lets a later onTimeout see that no join stage is live.
            enrolleeBiz = null;
        }
    }
}
