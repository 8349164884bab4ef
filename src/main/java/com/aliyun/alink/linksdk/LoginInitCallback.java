/*
 * Reacts to login-module initialization: on success it enables downstream delivery before starting
 * the SDK; on failure it only logs, leaving the SDK unstarted.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.linksdk.tools.ALog;

public final class LoginInitCallback implements IAlinkLoginCallback {

    @Override
    public void onSuccess() {
        LinkSDK.setDownStreamEnabled(true);
        LinkSDK.start();
    }

    @Override
    public void onFailure(int errCode, String msg) {
        ALog.e(LinkSDK.getTag(), "fail to init login modules");
    }
}
