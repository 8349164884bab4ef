/*
 * Holds one shared instance that records the current callbacks, parameters and provisioning mode,
 * and starts the matching path on other singletons. startConfig and prepareDeviceProvosion store
 * their parameters and callbacks here. stopConfig later reads that stored state to decide what to
 * stop, so the order matters: stop before destroy. Results come back through
 * uiThreadConfigCallback and uiTHreadPrepareCallback, which post tasks carrying this instance to
 * the UI thread. destroy clears callbacks and parameters but keeps mode, traceParams and
 * p2pSupport.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.DeviceConnector;
import com.aliyun.alink.business.devicecenter.P2PConfig;
import com.aliyun.alink.business.devicecenter.ProvisionController;
import com.aliyun.alink.business.devicecenter.SoftApProvision;
import com.aliyun.alink.business.devicecenter.BroadcastProvision;
import com.aliyun.alink.business.devicecenter.CallbackNotifyTask;
import com.aliyun.alink.business.devicecenter.ProvisionResultNotifyTask;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for Alibaba device provisioning: starts and stops broadcast, P2P,
 * SoftAP and router provisioning and reports the results on the UI thread.
 *
 * <code>
 * AlinkDeviceConfigBiz.getInstance().startConfig(context, configParams, configCallback);
 * </code>
 *
 * <code>
 * AlinkDeviceConfigBiz.getInstance().prepareDeviceProvosion(context, prepareParams, prepareCallback);
 * </code>
 */
public class AlinkDeviceConfigBiz {
    private final String  logTag = "AlinkDC_" + AlinkDeviceConfigBiz.class.getSimpleName();
    private IConfigCallback configCallback;
    private IPrepareCallback prepareCallback;
    private DCAlibabaConfigParams configParams  = null;
    private DCPrepareParams       prepareParams = null;
    /**
     * Defaults to true. When false, version 2 requests take the plain broadcast path instead of
     * P2P.
     */
    private boolean p2pSupport = true;
    /**
     * Set from params.aliMode by startConfig and forced to Broadcast by prepareDeviceProvosion.
     * destroy does not reset it, so the next startConfig still compares against the last mode.
     */
    private DCAliMode mode      = null;
    /**
     * Created on the first startConfig and reused afterwards. Each start overwrites its keys and
     * stopConfig empties it.
     */
    private Map<String, String> traceParams = null;
    private static AlinkDeviceConfigBiz instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AlinkDeviceConfigBiz getInstance() {
        if (null == instance) {
            instance = new AlinkDeviceConfigBiz();
        }
        return instance;
    }

    private AlinkDeviceConfigBiz() {
    }

    public IConfigCallback getCallback() {
        return configCallback;
    }

    public IPrepareCallback getPrepareCallback() {
        return prepareCallback;
    }

    public static IConfigCallback getConfigCallback(AlinkDeviceConfigBiz biz) {
        return biz.configCallback;
    }

    public static IPrepareCallback getPrepareCallback(AlinkDeviceConfigBiz biz) {
        return biz.prepareCallback;
    }

    public static Map<String, String> getTraceParams(AlinkDeviceConfigBiz biz) {
        return biz.traceParams;
    }

    public DCAliMode getMode() {
        return mode;
    }

    /**
     * Returns false when no config params are stored, such as before any startConfig or after
     * destroy.
     */
    public boolean shouldFilterModel() {
        return null == configParams ? false : configParams.shouldFilterModel;
    }

    public String getModel() {
        return null == configParams ? null : configParams.model;
    }

    public String getModelX() {
        return null == configParams ? null : configParams.modelX;
    }

    public void setP2PSupport(boolean support) {
        p2pSupport = support;
    }

    /**
     * Posts the result only when a config callback is registered; otherwise nothing is queued.
     */
    public void uiThreadConfigCallback(boolean succ, final Map data, final DCErrorCode errorCode) {
        if (configCallback != null) {
            // A copy, since the caller may change its map for the next step before this runs.
            ThreadTools.runOnUiThread(new ProvisionResultNotifyTask(this, succ, data == null ? null : new HashMap(data), errorCode));
        }
    }

    /**
     * Posts to the UI thread only when a prepare callback is registered, like the config variant.
     */
    public void uiTHreadPrepareCallback(boolean succ, final DCErrorCode errorCode) {
        if (prepareCallback != null) {
            ThreadTools.runOnUiThread(new CallbackNotifyTask(this, succ, errorCode));
        }
    }

    /**
     * Sends whatever traceParams holds at call time; after stopConfig this is the cleared, empty
     * map.
     */
    public void trackSuccProvision() {
        DCTraceHelper.getTracker().sendEvent("ALP_provisionSuccess", traceParams);
    }

    /**
     * A null params argument is ignored entirely: no state changes and no trace event is sent.
     */
    public void startConfig(final Context context, final DCAlibabaConfigParams params, final IConfigCallback callback) {
        ALog.d(logTag, "startConfig()," + params);
        if (null != params) {
            // When switching to a different mode, stopConfig still sees the old configParams
            // because they are replaced only below. The old path is therefore stopped, not the new
            // one.
            if (mode != null && !mode.equals(params.aliMode)) {
                stopConfig();
            }
            this.configCallback = callback;
            configParams = params;
            mode = params.aliMode;

            if (null == traceParams) {
                traceParams = new HashMap<>();
            }
            traceParams.put("solution", params.type.toString());
            traceParams.put("ssid", params.ssid);

            if (null != mode) switch (mode) {
                case Broadcast:
                    // Example: aliVersion 2 with p2pSupport true uses P2P. aliVersion 1, or
                    // p2pSupport false, uses broadcast.
                    if (2 == params.aliVersion && p2pSupport) {
                        ALog.d(logTag, "startProvosioin，p2p");
                        traceParams.put("solutionLinkType", DCTraceHelper.AliType.alinkP2P.toString());
                        P2PConfig.getInstance().startConfig(context, params.ssid, params.password);
                    } else {
                        ALog.d(logTag, "startProvosioin，broadcast");
                        traceParams.put("solutionLinkType", DCTraceHelper.AliType.alinkBroadcast.toString());
                        BroadcastProvision.getInstance().setFake(false);
                        BroadcastProvision.getInstance().startProvision(context, params.ssid, params.password);
                    }
                    break;
                case SoftAP:
                    traceParams.put("solutionLinkType", DCTraceHelper.AliType.alinkSoftAP.toString());
                    SoftApProvision.getInstance().start(context, params.ssid, params.password, params.ssidPre);
                    break;
                case Router:
                    traceParams.put("solutionLinkType", DCTraceHelper.AliType.alinkRouter.toString());
                    // Router mode only starts receiving and sends no ssid or password.
                    ProvisionController.getInstance().startReceiving(context);
                    break;
                default:
                    break;
            }
            // The start event is sent for every mode, including one that matched no case above.
            DCTraceHelper.getTracker().sendEvent("ALP_provisionStart", traceParams);
        }
    }

    public void stopConfig() {
        ALog.d(logTag, "stopConfig(),call");
        // Branches on the stored configParams.aliMode, not the mode field, so state left only by a
        // prepare falls to the second branch.
        if (configParams != null && configParams.aliMode != null) {
            ALog.d(logTag, "stopConfig(),mode=" + configParams.aliMode);
            // traceParams is non-null here because configParams is only set by startConfig, which
            // creates the map first.
            traceParams.clear();
            try {
                switch (configParams.aliMode) {
                    case SoftAP:
                        SoftApProvision.getInstance().stop();
                        break;
                    case Broadcast:
                        // Both P2P and broadcast are stopped because startConfig may have used
                        // either one for Broadcast mode.
                        P2PConfig.getInstance().stopConfig();
                        BroadcastProvision.getInstance().stopProvision();
                        break;
                    default:
                        break;
                }
                // Runs for every mode, including Router and unmatched modes.
                ProvisionController.getInstance().stopReceiving();

                DeviceConnector.getInstance().disconnect();
            } catch (Exception e) {
                ALog.d(logTag, "stopConfig(),error," + e);
                e.printStackTrace();
            }
        } else if ( null != prepareParams) {
            ALog.d(logTag, "stop prepare");
            P2PConfig.getInstance().stopConfig();
            BroadcastProvision.getInstance().stopProvision();

            ProvisionController.getInstance().stopReceiving();
            DeviceConnector.getInstance().disconnect();
        }

    }

    /**
     * Calling this before stopConfig leaves stopConfig with no params to act on, so nothing would
     * be stopped.
     */
    public void destroy() {
        configCallback = null;
        prepareCallback = null;
        configParams = null;
        prepareParams = null;
    }

    public void prepareDeviceProvosion(Context context, DCPrepareParams params, IPrepareCallback callback) {
        ALog.d(logTag, "prepareDeviceProvosion()" + params);
        if (null != params) {
            prepareParams = params;
            // Example: version 2 with P2P support prepares P2P using only the ssid. Any other
            // version uses broadcast preparation.
            if (2 == params.version && p2pSupport) {
                P2PConfig.getInstance().prepare(context, params.ssid);
            } else {
                BroadcastProvision.getInstance().prepareProvision();
            }
            // Setting Broadcast here means a later startConfig in SoftAP or Router mode first
            // calls stopConfig. Because configParams is still null at that point, stopConfig runs
            // the prepare branch.
            mode = DCAliMode.Broadcast;
            this.prepareCallback = callback;
        }
    }
}
