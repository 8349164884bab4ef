/*
 * Sets up process-wide networking. initInternal runs only in the app's main process: it stores the
 * application context and the key, host and version settings in ALinkConfigure, then calls
 * initServices. initServices starts the persistent and short-connection net singletons, plus the
 * downstream, sender and channel-binding helpers when downStreamEnabled is true. setLoginAdaptor
 * and start can also trigger initServices, but nothing starts until a context has been stored.
 * uninit shuts down the sender, the channel binding and the persistent net.
 */
package com.aliyun.alink;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.account.OALoginBusiness;
import com.aliyun.alink.business.account.TaobaoLoginBusiness;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.business.downstream.DownStreamBusiness;
import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.linksdk.LoginInitCallback;
import com.aliyun.alink.linksdk.MtopNet;
import com.aliyun.alink.linksdk.SdkVersion;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.persistentnet.PersistentNet;

public class LinkSDK {
    private static final String TAG = LinkSDK.class.getName();
    private static Context appContext = null;
    /**
     * Read only by initServices. It becomes true through setDownStreamEnabled or when a login
     * adaptor other than the OA or Taobao type is set.
     */
    private static boolean downStreamEnabled = false;

    /**
     * Runs the service setup again. For example, after setDownStreamEnabled(true) this starts the
     * downstream helpers. It does nothing before init.
     */
    public static void start() {
        initServices();
    }

    /**
     * Only records the flag; it takes effect on the next initServices call. The return value is
     * simply the argument.
     */
    public static boolean setDownStreamEnabled(boolean enabled) {
        downStreamEnabled = enabled;
        return downStreamEnabled;
    }

    public static String getTag() {
        return TAG;
    }

    public static void init(Context context, String appkey) {
        // SecurityGuard mode: the appkey is stored as ALinkConfigure.appkey and no security value
        // is supplied.
        initInternal(context, true, appkey, null);
    }

    public static void initWithAlinkKey(Context context, String alinkKey, String alinkSecurity) {
        // Key/secret mode: the key goes to ALinkConfigure.alinkKey and the secret to
        // alinkSecurity.
        initInternal(context, false, alinkKey, alinkSecurity);
    }

    /**
     * appContext, downStreamEnabled and the short-connection net are left as they are.
     */
    public static void uninit() {
        AlinkSenderHelper.getInstance().uninit();
        ChannelBindHelper.getInstance().uninit();
        PersistentNet.getInstance().destroy();
    }

    /**
     * 返回SDK context
     *
     * @return application context, 未初始化时为null
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * 设置登录模块
     *
     * @param loginAdaptor 登录相关功能实现的接口
     */
    public static void setLoginAdaptor(IAlinkLoginAdaptor loginAdaptor) {
        // A null adaptor is ignored, so the previously set adaptor stays in place.
        if (loginAdaptor != null) {
            AlinkLoginBusiness.getInstance().init(loginAdaptor);
            // For these two adaptor types only a LoginInitCallback is installed and downstream is
            // not enabled here. Any other adaptor turns downstream on and starts the services at
            // once.
            if (loginAdaptor instanceof OALoginBusiness ||
                    loginAdaptor instanceof TaobaoLoginBusiness) {
                loginAdaptor.setInitResultCallback(new LoginInitCallback());
            } else {
                downStreamEnabled = true;
                initServices();
            }
        }
    }

    private static void initServices() {
        // appContext is non-null only after initInternal has passed the main-process check, so
        // calls made earlier start nothing.
        if (appContext != null) {
            PersistentNet.getInstance().init(appContext);
            MtopNet.getInstance().init(appContext);
            if (downStreamEnabled) {
                DownStreamBusiness.getInstance().init(appContext);
                AlinkSenderHelper.getInstance().init();
                ChannelBindHelper.getInstance().init();
            }
        }
    }

    /**
     * 设置SDK默认发送方式
     *
     * @param persistentProtocol 持久连接通道的协议
     * @param httpProtocol       短连接的协议
     */
    public static void setDefaultProtocol(String persistentProtocol, String httpProtocol) {
        PersistentNet.getInstance().setDefaultProtocol(persistentProtocol);
        MtopNet.getInstance().setNetType(httpProtocol);
    }

    public static String getCurProcessName(Context context) {
        // Matches this pid against the running processes. If no entry matches, the result is null.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    // initWithAlinkKey，alinkKey为业务的密钥，alinkSecurity为业务的密码。
    // init，appkey为业务的密钥，使用SecurityGuard。
    private static void initInternal(Context context, boolean isSecurityGuard, String appkey, String alinkSecurity) {
        ALog.i(TAG, "LinkSDK init start...SDK Ver: " + SdkVersion.getVersion());

        // only init in the main process.
        if (!context.getPackageName().equalsIgnoreCase(getCurProcessName(context))) {
            Log.e(TAG, "no need to init LinkSDK in other process...return");
            return;
        }

        ALinkConfigure.isSecurityGuard = isSecurityGuard;
        // The application context is stored rather than the caller's context, so the saved
        // reference is not an Activity.
        appContext = context.getApplicationContext();

        // get app's version name.
        try {
            // If the lookup fails, appVersion keeps its earlier value and init carries on.
            ALinkConfigure.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "init: cannot get app version,e=" + e.toString());
        }

        // get host package name.
        ALinkConfigure.alinkHost = context.getPackageName();

        // set appkey or alinkKey, depending on the security mode, if not set yet.
        if (ALinkConfigure.isSecurityGuard && TextUtils.isEmpty(ALinkConfigure.appkey)) {
            ALinkConfigure.appkey = appkey;
        } else if (!ALinkConfigure.isSecurityGuard && TextUtils.isEmpty(ALinkConfigure.alinkKey)) {
            ALinkConfigure.alinkKey = appkey;
        }

        // set alinkSecurity if not set yet.
        if (TextUtils.isEmpty(ALinkConfigure.alinkSecurity)) {
            ALinkConfigure.alinkSecurity = alinkSecurity;
        }

        // This runs last so that the services see the stored context and configuration.
        initServices();
    }

    /**
     * 设置AlinkSDK 日志级别，SDK运行过程中，可实时显示或者隐藏日志
     *
     * @param level 日志级别
     */
    public static void setLogLevel(byte level) {
        ALog.setLevel(level);
    }

    /**
     * 用来设置AlinkSDK运行环境，是测试环境还是正式环境
     *
     * @param alinkEnv Alink环境
     * @see ALinkEnv
     */
    public static void setEnv(Context context, ALinkEnv alinkEnv) {
        // There is no ordering check here; only AlinkSDK.setEnv rejects calls made after init.
        ALinkConfigure.alinkEnv = alinkEnv;
        PersistentNet.getInstance().setEnv(context, alinkEnv);
        MtopNet.getInstance().setEnv(alinkEnv);
    }

    /**
     * 返回长连接发送对象
     *
     * @return INet.
     */
    public static INet getPersistenNet() {
        // Returns the singleton even before initServices has initialised it.
        return PersistentNet.getInstance();
    }

    /**
     * 返回短连接发送对象
     *
     * @return INet.
     */
    public static INet getTransitoryNet() {
        return MtopNet.getInstance();
    }
}
