/*
 * Watches the persistent connection's session state for a channel bind helper. Only the
 * effective-session event acts, re-running the persistent bind for the helper; need-login and
 * invalid events are just logged and tracked with no arguments.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.INetSessionStateListener;

public class ChannelSessionListener implements INetSessionStateListener {

    final ChannelBindHelper helper;

    public ChannelSessionListener(ChannelBindHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onNeedLogin() {
        ALog.e(ChannelBindHelper.getTag(), "onNeedLogin");
        SdkTrackerHelper.trackEvent("ChannelBind.onNeedLogin", null);
    }

    @Override
    public void onSessionEffective() {
        ALog.d(ChannelBindHelper.getTag(), "onSessionEffective");
        SdkTrackerHelper.trackEvent("ChannelBind.onSessionEffective", null);

        // Runs after tracking, every time the session turns effective, so a session that becomes
        // effective again is bound again.
        ChannelBindHelper.callBindPersistent(helper);
    }

    @Override
    public void onSessionInvalid() {
        ALog.d(ChannelBindHelper.getTag(), "onSessionInvalid");
        SdkTrackerHelper.trackEvent("ChannelBind.onSessionInvalid", null);
    }
}
