/*
 * Receives the result of an asynchronous WSF request, acting as the client's ICallBack, and turns
 * it into a callback on the AConnect listener. A reply counts as success only when its JSON has
 * result.code 1000. Any other reply, or a missing result object, becomes an AError. A transport
 * failure gets one resend through WSFNet before it is reported. When the listener asks for UI
 * safety, the notification is posted through ThreadTools.runOnUiThread instead of being called on
 * the current thread.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.BadNetworkException;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

public class WsfConnect extends AConnect implements ICallBack {
    /**
     * Counts failed attempts since the last success. handleFailed compares it against 2 and
     * handleSuccess resets it to 0.
     */
    private byte retryCount = 0;

    /**
     * Bridge for the untyped ICallBack result. The cast to String relies on getResultClass
     * declaring String.
     */
    @Override
    public void handleSuccess(Object client, Object result) {
        handleSuccess(client, (String) result);
    }

    public WsfConnect(PersistentRequest persistentRequest, IOnCallListener iOnCallListener) {
        super(persistentRequest, iOnCallListener);
    }

    /**
     * Package-private so WsfConnectExecutor can mark the connect as waiting or completed around a
     * send.
     */
    void updateStatus(Status status) {
        this.status = status;
    }

    public void handleSuccess(Object client, String data) {
        String TAG = "WSFConnect";
        PersistentRequest prequest = (PersistentRequest) this.request;
        String reqTxt = (prequest != null) ? String.valueOf(prequest.payloadObj) : "null";
        ALog.d(TAG, "handleSuccess(): request: " + reqTxt);
        ALog.d(TAG, "handleSuccess(): result: " + data);

        // Resetting the count here gives a later request on this connect a fresh resend. The
        // connect is marked completed whether or not the body turns out to be valid.
        retryCount = 0;
        updateStatus(Status.completed);
        JSONObject jsonObj = JSONObject.parseObject(data);
        // code stays 0 when the body or its result object is missing. That later selects error
        // code 4103 with sub-code 0.
        int code = 0;
        if (jsonObj != null) {
            JSONObject result = jsonObj.getJSONObject("result");
            if (result != null) {
                code = result.getIntValue("code");
                // Only 1000 is treated as success. Every other value falls through to the error
                // report below.
                if (code == 1000) {
                    if (response == null) {
                        response = new AResponse();
                    }

                    // The listener gets the raw reply text, not the parsed object. An existing
                    // response object is reused rather than replaced.
                    response.data = data;
                    if (listener != null) {
                        if (listener.needUISafety()) {

                            // The byte 1 is the status given to ConnectNotifier on the success
                            // path. handleFailed passes 2 or 3 instead.
                            ThreadTools.runOnUiThread(new ConnectNotifier(this, (byte) 1, null));
                        } else {

                            listener.onSuccess(prequest, response);
                        }
                    }
                    return;
                }
            } else {
                ALog.e(TAG, "handleSuccess receive invalid result");
            }

        } else {
            ALog.e(TAG, "handleSuccess receive invalid data");
        }
        AError aError = new AError();
        // Example: a reply with result.code 3083 yields AError code 4001, logged as an invalid
        // token. A reply with result.code 500 yields 4103. Either way the sub-code keeps the
        // server value and the sub-message keeps the whole reply text.
        if (code == 3083) {
            ALog.w(TAG, "handleSuccess, but token is invalid!");
            aError.setCode(4001);
        } else {
            ALog.e(TAG, "handleSuccess, but receive error data, code=" + code);
            aError.setCode(4103);
        }
        aError.setSubCode(code);
        aError.setSubMsg(data);

        if (listener == null) {
            return;
        }
        if (listener.needUISafety()) {

            ThreadTools.runOnUiThread(new WsfFailureTask(this, aError));
        } else {

            listener.onFailed((PersistentRequest)request, aError);
        }
    }

    @Override
    public void handleFailed(Object client, Throwable error) {
        String TAG = "WSFConnect";
        PersistentRequest prequest = (PersistentRequest) this.request;
        String reqTxt = (prequest != null) ? String.valueOf(prequest.payloadObj) : "null";
        ALog.e(TAG, "handleFailed(): request: " + reqTxt);
        String errTxt = (error != null) ? (error.getMessage()) : "unknown";
        ALog.e(TAG, "handleFailed(): error: " + errTxt);

        // This is a pre-increment. The first failure makes the count 1 and resends. The second
        // makes it 2 and reports to the listener. Only a successful reply resets the count.
        if (2 > ++retryCount) {
            // resend
            WSFNet.getInstance().resend(this, true);
        } else {
            // Without a listener the final failure is only logged.
            if (listener != null) {
                updateStatus(Status.completed);
                byte cbStatus = 2;
                // BadNetworkException, which WsfConnectExecutor raises when no network is
                // available, selects status 3 and error code 4101. Any other error selects status
                // 2 and code 4201.
                if (error instanceof BadNetworkException) {
                    cbStatus = 3;
                }

                // Recomputed so that a null error gets a fuller default text than the one used for
                // logging.
                errTxt = (error != null) ? (error.getMessage()) : "WSFNet connect failed: unknown error";
                if (listener.needUISafety()) {

                    ThreadTools.runOnUiThread(new ConnectNotifier(this, cbStatus, errTxt));
                } else {
                    // Only the 4201 case carries the error text. The 4101 error has just its code.
                    if (cbStatus == 3) {
                        AError aError = new AError();
                        aError.setCode(4101);
                        listener.onFailed((PersistentRequest)request, aError);
                    } else {
                        AError aError = new AError();
                        aError.setCode(4201);
                        aError.setMsg(errTxt);
                        listener.onFailed((PersistentRequest)request, aError);
                    }
                }
            }
        }
    }

    /**
     * Tells the client to deliver results as String, which the bridging handleSuccess casts to.
     */
    @Override
    public Class<String> getResultClass() {
        return String.class;
    }
}
