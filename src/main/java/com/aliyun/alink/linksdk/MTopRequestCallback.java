/*
 * Adapts the network layer's result for one MTop request to the MTopBusiness listener. Both
 * outcomes are tracked under MTopBusiness.request. The listener is read from business.listener
 * when the callback runs, so whichever listener is set at that moment gets the result; if none is
 * set, the result is only tracked.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public class MTopRequestCallback implements IOnCallListener {

    final MTopBusiness business;
    final IMTopRequest request;

    public MTopRequestCallback(MTopBusiness business, IMTopRequest request) {
        this.business = business;
        this.request = request;
    }

    @Override
    public void onSuccess(ARequest arequest, AResponse aresponse) {
        ALog.d("MTopBusiness", "request successfully");

        SdkTrackerHelper.trackSuccess("MTopBusiness.request");

        // The transport response is expected to be a TransitoryResponse that wraps the original
        // MTopResponse.
        MTopResponse response = (MTopResponse)((TransitoryResponse)aresponse).getOriginResponseObject();
        if (business.listener != null) {
            business.listener.onSuccess(request, response);
        }

    }

    @Override
    public void onFailed(ARequest arequest, AError error) {
        ALog.e("MTopBusiness", "fail to request, msg" + error.getMsg());

        SdkTrackerHelper.trackFailure("MTopBusiness.request", error.getCode(), error.getMsg());

        if (business.listener != null) {
            // A failure reaches the listener only when the error carries an MTopResponse as its
            // origin object; otherwise the listener is not called at all.
            if (error != null && error.getOriginResponseObject() != null && error.getOriginResponseObject() instanceof MTopResponse) {
                MTopResponse response = (MTopResponse)error.getOriginResponseObject();
                business.listener.onFailed(request, response);
            }
        }
    }

    @Override
    public boolean needUISafety() {
        // Whether callbacks need the UI thread follows the listener's own needUISafety, and is
        // false when no listener is set.
        return business.listener != null ? business.listener.needUISafety() : false;
    }
}
