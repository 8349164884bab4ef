/*
 * Entry point for device network configuration. It checks the caller's parameters, picks a
 * strategy matching the requested solution type and runs it through a ConfigStrategyContext.
 * Errors go to the callback through AlinkHelper.onFailCallbck and are not thrown.
 * prepareDeviceConfig serves only Alibaba broadcast setup and installs an AlibabaConfigStrategy.
 * startDeviceConfig builds a new strategy on every call and replaces the one in the context, and
 * stopDeviceConfig stops it and discards the context, so the next call creates a fresh one.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.AliCloudConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.DLConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.HFConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.MideaConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.MxchipConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.OppleConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.WiimuConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.XKConfigStrategy;
import com.aliyun.alink.linksdk.tools.ALog;

// 根据用户选择的配网解决方案，选择对应的实现
public class DeviceConfigImpl implements IDeviceConfig {
    /**
     * Created lazily by prepare or start and set back to null by stop.
     */
    private ConfigStrategyContext strategyContext = null;
    /**
     * Last strategy built by startDeviceConfig, kept apart from the one prepare installs in the
     * context.
     */
    private IConfigStrategy strategy = null;

    @Override
    public void prepareDeviceConfig(Context context, DCPrepareParams p, IPrepareCallback callback) {
        ALog.d("AlinkDC_DeviceConfigBiz", "prepareDeviceConfig(),call," + p);

        // Accepted only for type Alibaba, mode Broadcast and version 1 or 2; a null p or a
        // non-matching combination gets PARAMS_ERROR.
        if (p!=null && p.type.equals(DCType.Alibaba) && p.mode.equals(DCAliMode.Broadcast) && ((p.version==1) || (p.version==2))) {
            try {
                // An exception from any step in this block, the callback included, is reported as
                // AUTH_ERROR carrying the exception text.
                AlinkDeviceConfigBiz.getInstance().prepareDeviceProvosion(context,p,callback);

                if (strategyContext == null) {
                    strategyContext = new ConfigStrategyContext();
                }
                strategyContext.setStrategy(new AlibabaConfigStrategy());

                if (callback!=null) {
                    // Success is reported as soon as the prepare call returns without throwing.
                    callback.onSuccess();
                }
            } catch (Exception e) {
                ALog.d("AlinkDC_DeviceConfigBiz", "prepareDeviceConfig(),error"+e);
                AlinkHelper.onFailCallbck(callback, DCErrorCode.AUTH_ERROR().setMsg(e.toString()));
            }
        }
        else {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR());
        }
    }

    @Override
    public void startDeviceConfig(Context context, DCConfigParams params, IConfigCallback callback) {
        ALog.d("AlinkDC_DeviceConfigBiz","startDeviceConfig(),call,"+params);
        // Checked in the order params, context, type, ssid; only the first missing one is
        // reported, each as PARAMS_ERROR with its own message. An empty SSID passes, since only
        // null is rejected.
        if (params == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("params is empty"));
        }
        else if (context == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("context is empty"));
        }
        else if (params.type == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("type of ConfigParams is empty"));
        }
        else if (params.ssid == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("ssid of ConfigParams is empty"));
        }
        else {
            if (strategyContext == null) {
                strategyContext = new ConfigStrategyContext();
            }

            // 需要根据配网解决方案，选择对应的实现
            switch (params.type) {
                // Each call builds a new strategy object, and MXChip is the only one built without
                // the context; a type with no case leaves the strategy field as it was.
                case Alibaba:
                    strategy = new AlibabaConfigStrategy(context);
                    break;
                case MXChip:
                    strategy = new MxchipConfigStrategy();
                    break;
                case HF:
                    strategy = new HFConfigStrategy(context);
                    break;
                case XK:
                    strategy = new XKConfigStrategy(context);
                    break;
                case DL:
                    strategy = new DLConfigStrategy(context);
                    break;
                case Midea:
                    strategy = new MideaConfigStrategy(context);
                    break;
                case Wiimu:
                    strategy = new WiimuConfigStrategy(context);
                    break;
                case Opple:
                    strategy = new OppleConfigStrategy(context);
                    break;
                case ACP:
                    strategy = new AliCloudConfigStrategy(context);
                    break;
                default:
                    break;
            }

            strategyContext.setStrategy(strategy);

            try {
                // Any exception, including one thrown by the strategy, becomes SYSTEM_ERROR with
                // the exception text.
                strategyContext.startConfig(callback, params);

            } catch (Exception e) {
                ALog.d("AlinkDC_DeviceConfigBiz", "startDeviceConfig(),error,"+e);
                e.printStackTrace();
                AlinkHelper.onFailCallbck(callback, DCErrorCode.SYSTEM_ERROR().setMsg("startConfig()," + e));
            }
        }
    }

    @Override
    public void stopDeviceConfig() {
        ALog.d("AlinkDC_DeviceConfigBiz","stopDeviceConfig(),call");

        // Without a context this call does nothing; stop is forwarded before the context is
        // dropped.
        if (strategyContext != null) {
            strategyContext.stopConfig();
            strategyContext = null;
        }
    }
}
