/*
 * Result listener for one channel bind request, holding the bind type and device id it was created
 * with. Both outcomes log and send the same tracking event, ChannelBind.tbind, told apart by its
 * result argument; nothing is retried and the helper is not called.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

import java.util.HashMap;
import java.util.Map;

public class ChannelBindListener implements IOnCallListener {

    final ChannelBindHelper helper;
    final String bindType;
    final String deviceId;

    public ChannelBindListener(final ChannelBindHelper helper, final String bindType, final String deviceId) {
        this.helper = helper;
        this.bindType = bindType;
        this.deviceId = deviceId;
    }

    @Override
    public void onSuccess(ARequest aRequest, AResponse aResponse) {
        ALog.i(ChannelBindHelper.getTag(), bindType + " bind ok");

        Map<String, String> args = new HashMap<String, String>();
        args.put("id", deviceId);
        // String.valueOf(true) gives "true", so the event carries the device id and result "true".
        args.put("result", String.valueOf(true));
        SdkTrackerHelper.trackEvent("ChannelBind.tbind", args);
    }

    @Override
    public void onFailed(ARequest aRequest, AError error) {
        // Code and message are joined with no separator, so code 500 with message "timeout" logs
        // as "500timeout".
        ALog.e(ChannelBindHelper.getTag(), "fail to bind " + bindType + ", reason:" + error.getCode() + error.getMsg());

        Map<String, String> args = new HashMap<String, String>();
        args.put("id", deviceId);
        args.put("result", String.valueOf(false));
        // Only the failure event adds a reason, taken from the error's message.
        args.put("reason", error.getMsg());
        SdkTrackerHelper.trackEvent("ChannelBind.tbind", args);
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
