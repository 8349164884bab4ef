/*
 * Holds one configuration strategy and forwards start and stop to it. It keeps the global
 * AlinkHelper.configParams in step, setting it after a start and clearing it after a stop. With no
 * strategy set, both calls only write a log line.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

// 作为一个Context，用户持有一个Strategy变量
public class ConfigStrategyContext {
    private IConfigStrategy strategy = null;

    public void setStrategy(IConfigStrategy s) {
        strategy = s;
    }

    public void startConfig(IConfigCallback callback, DCConfigParams params) throws Exception {
        if (strategy != null) {
            // If the strategy throws, the exception reaches the caller before configParams is
            // stored or the trace event is sent.
            strategy.startConfig(callback, params);
            AlinkHelper.configParams = params;

            // Only non-Alibaba solutions send the ALP_provisionStart trace event, carrying the
            // solution name and the SSID.
            if (params!=null && params.type != null && params.type != DCType.Alibaba) {
                // ALP_provisionStart(solution,ssid)
                Map<String,String> data = new HashMap<String,String>();
                data.put("solution",params.type.toString());
                data.put("ssid",params.ssid);
                DCTraceHelper.getTracker().sendEvent("ALP_provisionStart", data);
            }
        }
        else {
            ALog.e("AlinkDC_ConfigStrategyContext", "startConfig(), strategy empty");
        }
    }

    public void stopConfig(){
        if (strategy!=null) {
            strategy.stopConfig();
            AlinkHelper.configParams = null;
        }
        else {
            ALog.d("AlinkDC_ConfigStrategyContext", "stopConfig(), strategy empty");
        }
    }
}
