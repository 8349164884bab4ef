/*
 * Result listener for the persistent-connection bind: it only logs and reports the outcome under
 * the tracking event ChannelBind.pbind, and takes no further action on either path.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

public class PersistentBindListener implements IOnCallListener {

    final ChannelBindHelper helper;

    public PersistentBindListener(ChannelBindHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(ARequest aRequest, AResponse aResponse) {
        ALog.d(ChannelBindHelper.getTag(), "PersistentnetBind onSuccess: ");
        SdkTrackerHelper.trackSuccess("ChannelBind.pbind");
    }

    @Override
    public void onFailed(ARequest aRequest, AError error) {
        ALog.d(ChannelBindHelper.getTag(), "doPersistentnetBind onFailed: ");
        // trackFailure turns this into result "false", the error code as a decimal string and the
        // message as reason; the bind is not retried.
        SdkTrackerHelper.trackFailure("ChannelBind.pbind", error.getCode(), error.getMsg());
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
