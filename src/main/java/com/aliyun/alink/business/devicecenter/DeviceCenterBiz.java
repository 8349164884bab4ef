/*
 * Process-wide entry point for device setup. Provisioning calls are forwarded to a
 * DeviceConfigImpl, and device authentication runs through a DeviceAuthBusiness built for a
 * locally discovered device. The authing flag and the authBusiness field tie the two together, so
 * stopDeviceConfig also cancels an authentication that is still running.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.devicecenter.deviceauth.IDeviceAuthListener;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDevice;
import com.aliyun.alink.business.devicecenter.devicediscovery.LocalDeviceBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

public class DeviceCenterBiz implements IDeviceCenterBiz {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DeviceCenterBiz  instance     = null;

    // 配网业务
    private IDeviceConfig           deviceConfig = null;
    // 认证业务
    private DeviceAuthBusiness      authBusiness = null;
    // 是否正在认证
    private boolean                 authing      = false;

    private DeviceCenterBiz(){
        deviceConfig = new DeviceConfigImpl();
    }

    public static DeviceCenterBiz getInstance(){
        if (instance == null) {
            // 线程安全
            synchronized (DeviceCenterBiz.class) {
                if (null == instance) {
                    instance = new DeviceCenterBiz();
                }
            }
        }
        return instance;
    }

    // 配网
    @Override
    public void prepareDeviceConfig(Context context, DCPrepareParams prepareParams, IPrepareCallback prepareCallback) {
        ALog.d("AlinkDC_DeviceCenterBiz", "prepareDeviceConfig(),call");
        if (null == deviceConfig) {
            deviceConfig = new DeviceConfigImpl();
        }
        deviceConfig.prepareDeviceConfig(context, prepareParams, prepareCallback);
    }

    @Override
    public void startDeviceConfig(Context context, DCConfigParams configParams, IConfigCallback configCallback) {
        ALog.d("AlinkDC_DeviceCenterBiz", "startDeviceConfig(),call");
        if (null == deviceConfig) {
            deviceConfig = new DeviceConfigImpl();
        }
        deviceConfig.startDeviceConfig(context, configParams, configCallback);
    }

    @Override
    public void stopDeviceConfig() {
        ALog.d("AlinkDC_DeviceCenterBiz", "stopDeviceConfig(),call");
        if (null != deviceConfig) {
            deviceConfig.stopDeviceConfig();
        }

        // 若处于认证阶段，则将其取消关闭
        if (authing && null != authBusiness) {
            authBusiness.cancel();
            // Reset here so the next authDevice call starts a new authentication instead of being
            // ignored.
            authing = false;
        }
    }

    @Override
    public void authDevice(String deviceHost, String type, IDeviceAuthListener authListener) {
        Log.d("AlinkDC_DeviceCenterBiz", "authDevice: call,flag = " + authing);

        // A second call while authentication is in progress is ignored, and its listener is never
        // called; an authentication that has ended (destroyed) no longer counts.
        if (authing && !DeviceAuthBusiness.isDestroyed(authBusiness)) return;
        // Set before the lookup and cleared again only on the not-found path. After start, a later
        // call gets through once the business reports that it is destroyed.
        authing = true;
        // deviceHost serves as the id for the local device lookup. Each accepted call builds a new
        // auth object for the found ip and port and replaces the previous one in authBusiness.
        LocalDevice device = LocalDeviceBusiness.getInstance().getLocalDeviceWithId(deviceHost);
        if (device == null) {
            authing = false;
            // The listener is called on the caller's thread here, before any auth object is built,
            // and authBusiness keeps its previous value.
            authListener.onFail(DCErrorCode.PARAMS_ERROR().setMsg("device not found"));
            return;
        }
        authBusiness = new DeviceAuthBusiness(device.ip, device.port);
        authBusiness.setProductModel(type);
        authBusiness.setDeviceAuthListener(authListener,true);
        authBusiness.start();
    }

    @Override
    public String getCurrentSsid(Context context) {
        return AlinkHelper.getWifiSsid(context);
    }

}
