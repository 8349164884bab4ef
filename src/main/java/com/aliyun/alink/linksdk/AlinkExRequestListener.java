/*
 * Bridges the network layer's IOnCallListener to an ALinkBusinessEx.IListener. It logs each
 * outcome and records it with SdkTrackerHelper before forwarding. Requests must be
 * TransitoryRequest and successful responses TransitoryResponse, otherwise the casts throw
 * ClassCastException before the listener is reached.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public class AlinkExRequestListener implements IOnCallListener {
    final ALinkBusinessEx businessEx;
    final ALinkBusinessEx.IListener listener;

    public AlinkExRequestListener(ALinkBusinessEx businessEx, ALinkBusinessEx.IListener listener) {
        this.businessEx = businessEx;
        this.listener = listener;
    }

    @Override
    public void onFailed(ARequest aRequest, AError aError) {
        ALog.e(ALinkBusinessEx.TAG, "fail to request, msg" + aError.getMsg());
        // Tracking uses a fixed key plus the error's code and message, and the same AError object
        // then goes to the listener.
        SdkTrackerHelper.trackFailure("ALinkBusinessEx.request", aError.getCode(), aError.getMsg());
        listener.onFailed((TransitoryRequest)aRequest, aError);
    }

    @Override
    public void onSuccess(ARequest aRequest, AResponse aResponse) {
        ALog.i(ALinkBusinessEx.TAG, "request successfully");
        SdkTrackerHelper.trackSuccess("ALinkBusinessEx.request");
        listener.onSuccess((TransitoryRequest)aRequest, (TransitoryResponse)aResponse);
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
