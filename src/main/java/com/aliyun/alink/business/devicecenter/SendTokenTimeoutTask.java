/*
 * Fails the listener's DeviceAuthBusiness with AUTH_SEND_AUTHCODE_TIMEOUT when run;
 * TokenRequestCallback schedules it 3100 ms after a token is received.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

class SendTokenTimeoutTask implements Runnable {
    final TokenRequestCallback authListener;

    SendTokenTimeoutTask(TokenRequestCallback listener) {
        authListener = listener;
    }

    @Override
    public void run() {
        ALog.d("DeviceAuthBusiness", "SendToken,timeout");
        // 发送token后未绑定成功：SendToken, timeout
        DeviceAuthBusiness.forwardFail(authListener.business, DCErrorCode.AUTH_SEND_AUTHCODE_TIMEOUT());
    }
}
