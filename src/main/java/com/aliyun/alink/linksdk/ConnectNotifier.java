/*
 * Runnable that reports a finished connection to its listener by status byte. Status 1 forwards
 * the request and response as success. Status 2 and 3 build an AError with code 4201 or 4101
 * carrying the message. Any other value does nothing.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.AError;

public class ConnectNotifier implements Runnable {

    private AConnect connect;

    // 1: 成功, 2: 失败(4201), 3: 失败(4101)
    private byte status = 0;

    private String message = null;

    public ConnectNotifier(AConnect connect, byte status, String message) {
        this.connect = connect;
        this.status = status;
        this.message = message;
    }

    @Override
    public void run() {
        // With no connection or listener there is no one to notify, so the run does nothing.
        if (connect == null || connect.getListener() == null) {
            return;
        }
        switch (status) {
            case 1: { // 调用成功
                connect.getListener().onSuccess(connect.getRequest(), connect.getResponse());
            }
            break;
            case 2:
            case 3: {
                AError error = new AError();
                if (status == 3) {
                    error.setCode(4101);
                } else {
                    error.setCode(4201);
                }
                error.setMsg(message); // 添加可读错误信息
                connect.getListener().onFailed(connect.getRequest(), error);
            }
            break;
            default: // 0或其他
                break;
        }
    }
}
