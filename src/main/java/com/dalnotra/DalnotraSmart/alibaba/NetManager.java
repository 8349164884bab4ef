/*
 * Sends one gateway request by method name and funnels its outcome into a two-method callback.
 * request fills a TransitoryRequest and hands it to ALinkBusinessEx. The listener then unwraps the
 * MTopResponse: a successful reply passes its data to NetCallback.onSuccess. A reply the gateway
 * marks unsuccessful is wrapped in an AError and sent down the same onFailed path as other errors,
 * which shows a toast and then calls NetCallback.onFailed.
 */
package com.dalnotra.DalnotraSmart.alibaba;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.blankj.utilcode.util.ToastUtils;

import java.util.HashMap;

public class NetManager {

    /**
     * alibaba net request
     */
    public static void request(String method, HashMap<String, Object> params, NetCallback netCallback) {
        TransitoryRequest aRequest = new TransitoryRequest();
        aRequest.setMethod(method);
        // A null params leaves the request's params unset rather than passing null to setParams.
        if (params != null) {
            aRequest.setParams(params);
        }

        //调用server端接口
        ALinkBusinessEx api = new ALinkBusinessEx();
        api.request(aRequest, new ALinkBusinessEx.IListener() {
            //正常请求的返回
            @Override
            public void onSuccess(TransitoryRequest aRequest, TransitoryResponse aResponse) {
                MTopResponse lResp = (MTopResponse) aResponse.getOriginResponseObject();
                if (lResp.isSuccess()) {
                    MTopResponseData data = lResp.data;
                    netCallback.onSuccess(data);
                } else {
                    AError aError = new AError();
                    aError.setOriginResponseObject(lResp);
                    // Calling the listener's own onFailed keeps a single failure path. This AError
                    // has no code or message set, so the toast falls back on the gateway reply's
                    // code and description.
                    onFailed(aRequest, aError);
                }
            }

            //请求失败
            @Override
            public void onFailed(TransitoryRequest aReq, AError aError) {
                // An error with no gateway reply behind it (a failed token refresh) shows its own
                // code and message.
                MTopResponse lResp = (MTopResponse) aError.getOriginResponseObject();
                MTopResponseData data = lResp != null ? lResp.data : null;
                ToastUtils.showShort(String.format("请求失败: code:%s,message:%s", data != null ? data.code : aError.getCode(), data != null ? data.description : aError.getMsg()));
                netCallback.onFailed(aError);
            }
        });
    }

    /**
     * Each listener callback ends in one of these two methods. netCallback is dereferenced
     * unchecked, so it must not be null.
     */
    public interface NetCallback {
        void onSuccess(MTopResponseData data);
        void onFailed(AError aError);
    }
}
