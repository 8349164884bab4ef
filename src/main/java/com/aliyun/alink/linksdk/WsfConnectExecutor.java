/*
 * Starts the asynchronous WSF send for a WsfConnect. After checking its inputs and network
 * availability, it wraps the request's service name and payload text in a SimpleRequest. It then
 * gives that to the WSF client with the connect itself as the callback, so the reply arrives in
 * WsfConnect.handleSuccess or handleFailed. Bad inputs are only logged. An offline device or a
 * throwing client is routed into handleFailed so the listener still hears about it.
 */
package com.aliyun.alink.linksdk;

import android.content.Context;

import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.NetTools;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.BadNetworkException;
import com.aliyun.alink.sdk.net.anet.wsf.InvokeException;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

public class WsfConnectExecutor {
    public void asyncSend(AConnect connect) {
        // A null connect, request or payload falls through to the single bad-parameters log at the
        // end, and no callback is made.
        if (connect != null) {
            PersistentRequest request = (PersistentRequest) connect.getRequest();
            if ((request != null) && (request.payloadObj != null)) {
                IAliServiceClient client = WSFNet.getInstance().getClient();
                if (client == null) {
                    ALog.e("WSFConnectExecutor", "asyncSend(): WSFNet::getClient() return null");
                    return;
                }
                if (!(connect instanceof WsfConnect)) {
                    ALog.d("WSFConnectExecutor", "asyncSend(): bad parameter: need WSFConnect");
                    return;
                }
                WsfConnect wsfConnect = (WsfConnect) connect;
                Context context = LinkSDK.getContext();
                // A null context skips the network check, and the send is attempted anyway.
                if ((context != null) && !NetTools.isAvailable(context)) {
                    wsfConnect.updateStatus(AConnect.Status.completed);
                    // handleFailed counts this as an attempt. So the first offline call asks
                    // WSFNet to resend, and only the second reports the BadNetworkException.
                    wsfConnect.handleFailed(request, new BadNetworkException());
                    return;
                }

                SimpleRequest simpleRequest = new SimpleRequest(request.serviceName, "request", request.payloadObj.toString());
                try {
                    ALog.d("WSFConnectExecutor", "asyncSend(): request.payloadObj: " + request.payloadObj);
                    // The connect is marked waiting before the hand-off, since the callback
                    // completes it.
                    wsfConnect.updateStatus(AConnect.Status.waitingToComplete);
                    client.asyncRequest(simpleRequest, wsfConnect);
                } catch (Exception e) {
                    ALog.e("WSFConnectExecutor", "asyncSend(): " + e.getMessage());
                    wsfConnect.updateStatus(AConnect.Status.completed);
                    wsfConnect.handleFailed(request, new InvokeException(e.getMessage()));
                }
                return;
            }
        }
        ALog.e("WSFConnectExecutor", "asyncSend(): bad parameters: NULL");
    }
}
