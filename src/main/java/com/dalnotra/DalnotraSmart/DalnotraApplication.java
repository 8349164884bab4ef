/*
 * Starts the app's SDKs in a set order when the process starts. First come the utility init and
 * LinkSDK's environment and log level. Next an OpenAccount login business is created, made
 * LinkSDK's login adaptor, and LinkSDK is initialised with the appkey. Then the device status push
 * listener is registered, and AlinkSDK and BoneKit are initialised with the same appkey and login
 * business.
 */
package com.dalnotra.DalnotraSmart;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.aliyun.alink.AlinkSDK;
import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.downstream.DownStreamBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.dalnotra.DalnotraSmart.alibaba.AliConfig;
import com.dalnotra.DalnotraSmart.alibaba.StatusPushListener;

/**
 * 初始化 SDK：OpenAccount 登录模块，再以 appkey 和该登录模块初始化 LinkSDK，并接收设备状态推送。
 */
public class DalnotraApplication extends Application {
    private static final String TAG = "DalnotraApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);

        LinkSDK.setEnv(this, AliConfig.alinkEnv);
        LinkSDK.setLogLevel(AliConfig.LogLevel);

        OALoginBusiness loginBusiness = new OALoginBusiness();
        // The callback only logs, so a failed login init does not stop the rest of onCreate.
        loginBusiness.init(this, AliConfig.env, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                ALog.i(TAG, "OpenAccount init success");
            }

            @Override
            public void onFailure(int code, String msg) {
                ALog.e(TAG, "OpenAccount init failed, code=" + code + ", msg=" + msg);
            }
        });
        LinkSDK.setLoginAdaptor(loginBusiness);
        LinkSDK.init(this, AliConfig.appkey);
        // 设备状态推送 → EventBus StatusChange
        DownStreamBusiness.getInstance().registerDownstreamCommandListener(new StatusPushListener(), false);

        // BoneKit（JS 插件、路由、离线包）经 AlinkSDK 启动；AlinkSDK 只认自己的 init，且每个进程只启动一次
        AlinkSDK.init(this, AliConfig.appkey, loginBusiness);
        // Debug mode follows the debuggable flag: the bit test is true only when FLAG_DEBUGGABLE
        // is set in flags.
        AlinkSDK.initBoneKit(this, AliConfig.appkey, AppUtils.getAppVersionName(),
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
