/*
 * Turns an MTOP finish event into one call on an MTopListener, success or failure. onFinished
 * first lets processApiResponse check the transport result. Only if that passes does it parse the
 * raw bytes as JSON into an MTopResponse, which checkBusinessResult then checks. A stage that
 * rejects the response dispatches the failure itself and ends the chain, so the listener gets at
 * most one call, and none for a null event. Every dispatch goes through dispatchResult, which
 * schedules a CallbackTask on ThreadTools with the listener's UI-safety flag.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishWrapper implements MtopCallback.MtopFinishListener {

    private static String TAG = "MTopFinishListenerWrapper";

    /**
     * Receives the final outcome; when null, dispatchResult drops every result without notice.
     */
    MTopListener callback = null;

    public MtopFinishWrapper(MTopListener callback){
        this.callback = callback;
    }


    @Override
    public void onFinished(MtopFinishEvent event, Object userData) {
        ALog.d(TAG, "onFinished()");
        if (event == null) { return; }

        // userData must be the RequestPair given with the request, or any other non-null type
        // throws ClassCastException here; with no pair, request and context stay null and are
        // still passed to the listener.
        RequestPair pair = userData != null ? (RequestPair) userData : null;
        IMTopRequest request = (pair != null) ? pair.request : null;
        Object reqContext =  (pair != null) ? pair.reqContext : null;
        if (pair != null) { reqContext = pair.reqContext; request = pair.request; };

        MtopResponse mtopResponse = event.getMtopResponse();
        // A false result means processApiResponse has already dispatched the failure, so returning
        // avoids a second callback.
        boolean isSuccess = processApiResponse(mtopResponse, request, reqContext);

        if (isSuccess == false) {
            ALog.d(TAG, "onFinished(): mtop request failed");
            return;
        }

        // parse business result
        MTopResponse response = null;
        try {
            // Uses the platform default charset; a parse error is only logged and leads to an
            // empty MTopResponse whose null data checkBusinessResult turns into code "101".
            String data = new String(mtopResponse.getBytedata());
            ALog.d(TAG, "data: " + data);

            response = JSON.parseObject(data, MTopResponse.class);

        } catch (Exception e) {
            ALog.e(TAG, "onFinished()", e);
        }
        if (response == null) {
            response = new MTopResponse();
        }
        response.reqContext = reqContext;
        response.originalMtopResponse = mtopResponse;
        response.setApi(mtopResponse.getApi());
        response.setV(mtopResponse.getV());

        // check business result
        isSuccess = checkBusinessResult(request, response);
        if (isSuccess) { // success
            // callback
            dispatchResult(request, response, true);
        }
    }


    /**
     * Only an existing response with API success returns true; otherwise a failure response with a
     * code is dispatched here. Branch order decides the code: null gives "101", illegal sign
     * "102", 41X "105", network loss "103", invalid session "104", anything else "105". Example: a
     * response that is both 41X and a network error gets "105" because 41X is tested first.
     */
    private boolean processApiResponse(MtopResponse mtopResponse, IMTopRequest mtopRequest, Object reqContext) {
        boolean isSuccess = false;

        if (mtopResponse != null) {
            ALog.d(TAG, "processMtopAPIResponse(): api: " + mtopResponse.getApi());
            ALog.d(TAG, "processMtopAPIResponse(): isApiSuccess(): " + mtopResponse.isApiSuccess());
            ALog.d(TAG, "processMtopAPIResponse(): retCode: " + mtopResponse.getRetCode());
            ALog.d(TAG, "processMtopAPIResponse(): retMsg: " + mtopResponse.getRetMsg());
        }

        if (mtopResponse != null && mtopResponse.isApiSuccess()) {
            isSuccess = true;

        } else {

            MTopResponse response = new MTopResponse();
            response.reqContext = reqContext;
            response.data = new MTopResponseData();
            response.data.data = null;
            if (mtopResponse != null) {
                response.data.msg = mtopResponse.getRetMsg();
                response.data.description = mtopResponse.getRetMsg();
            }

            if (mtopResponse == null) {
                response.data.msg = "未知错误: 无数据返回";
                response.data.description = "未知错误: 无数据返回";
                response.data.code = "101"; // mtoprequest failed
            } else if (mtopResponse.isIllegelSign()) {
                response.data.code = "102"; // mtop appsign illegal
            } else if (mtopResponse.is41XResult()) {
                response.data.code = "105";
            } else if (mtopResponse.isNetworkError() || mtopResponse.isNoNetwork()) {
                response.data.msg = "网络连接已经断开";
                response.data.description = "网络连接已经断开";
                response.data.code = "103"; // network error

            } else if (mtopResponse.isSessionInvalid()) {
                ALog.d(TAG, "onFinished(): session invalid");
                response.data.code = "104"; // SESSION Invalid
            } else {
                response.data.code = "105";
            }
            response.originalMtopResponse = mtopResponse;
            if (mtopResponse != null) {
                response.setApi(mtopResponse.getApi());
                response.setV(mtopResponse.getV());
            }

            // callback
            dispatchResult(mtopRequest, response, false);
        }

        return isSuccess;
    }


    /**
     * Only missing data or code "2001" counts as failure here; any other code, even one that is
     * not "1000", goes to onSuccess and is judged by the listener.
     */
    private boolean checkBusinessResult(IMTopRequest request, MTopResponse response) {
        boolean isSuccess = false;

        if (response.data == null || "2001".equals(response.data.code)) { // failed
            if (response.data == null) {
                response.data = new MTopResponseData();
                response.data.code = "101"; // mtoprequest failed
                response.data.description = "未知错误: 无数据返回";
                response.data.msg = "未知错误: 无数据返回";
            }

            // callback
            dispatchResult(request, response, false);

        } else { //  success
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Scheduling rather than calling inline means the listener runs after onFinished returns, on
     * the thread ThreadTools picks for the needUISafety flag.
     */
    private void dispatchResult(IMTopRequest request, MTopResponse response, boolean isSuccess) {
        if (callback != null) {
            ThreadTools.submitTask(new CallbackTask(this, isSuccess, request, response), callback.needUISafety());
        }
    }
}
