/*
 * Builds an MTOP request from RequestParams, sends it asynchronously and reports every outcome to
 * the ResponseCallback as a TransitoryResponse. A missing method or empty opts gets an immediate
 * error 4201 whose message is JSON text naming the empty parameter. A valid request takes its
 * version and ecode flag from opts and registers session info when both token and user id are
 * present. Its result returns through an MtopFinishWrapper around an MtopCallbackAdapter, which
 * maps the code to an AError.
 */
package com.aliyun.alink.linksdk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopConfigure;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.HashMap;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class MtopNetChannel implements NetChannel {


    /**
     * Version defaults to "1.0" unless opts has "ver". needEcode follows "session" parsed as a
     * boolean, so any text other than "true" (in any case) turns it off, and a missing key turns
     * it on.
     */
    private final MtopRequest buildRequest(RequestParams params) {
        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName(params.getMethod());

        HashMap<String, String> opts = params.getOpts();

        String version = "1.0";
        if (opts != null && opts.containsKey("ver")) {
            version = opts.get("ver");
        }

        mtopRequest.setVersion(version);
        if (opts != null && opts.containsKey("session")) {
            mtopRequest.setNeedEcode(Boolean.parseBoolean(opts.get("session")));
        } else {
            mtopRequest.setNeedEcode(true);
		}

        return mtopRequest;
    }

    @Override
    public void send(AuthInfo auth, RequestParams params, ResponseCallback callback) {
        String errJson  = null;

        // A null or empty method, or an empty opts map, means nothing is sent; opts needs at least
        // one entry even though buildRequest treats every key as optional.
        if (params.getMethod() == null || params.getMethod().length() <= 0) {
            errJson = String.format("{ 'code':'4300', 'message':'参数为空', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}","method");

        } else if (params.getOpts() == null || params.getOpts().size() <= 0){
            errJson = String.format("{ 'code':'4300', 'message':'参数为空', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}","opts");

        } else {
            MtopRequest request = buildRequest(params);
            ALog.d("MtopBus", "MTop Request: " + request.toString());

            request.setData(new JSONObject(params.getParams()).toString());

            String token = params.getSessionId();
            String userId = params.getUserId();
            // Session info is registered only when both values are non-empty; otherwise none is
            // registered for this call.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
                Mtop.instance(null).registerSessionInfo(token, userId);
                ALog.d("MtopBus", "MTop token: " + token + " userId:" + userId);
            }

            MtopBuilder builder = Mtop.instance(null).build(request, MTopConfigure.TTID);

            builder.addListener(new MtopFinishWrapper(new MtopCallbackAdapter(params,callback)));

            HashMap<String, String> opts = params.getOpts();
            MethodEnum method = MethodEnum.GET;
            // POST only when "post" is exactly "1"; any other value, or no key, sends GET.
            if (opts.containsKey("post") && opts.get("post").equals("1")) {
                method = MethodEnum.POST;
            }
            
            builder.reqMethod(method);
            builder.asyncRequest();
        }

        if (errJson != null && callback != null) {
            TransitoryResponse response = new TransitoryResponse();
            AError error = new AError();
            error.setCode(4201);
            error.setMsg(errJson);
            error.setSubDomain("mtopGateway");
            response.setError(error);
            // The error is scheduled rather than delivered inline, so the callback never runs
            // inside send, just as on the MTOP path.
            ThreadTools.submitTask(new ResponseDispatch(this, callback, response), true);
        }
    }


    /**
     * Receives results from MtopFinishWrapper; its needUISafety value of false is what the wrapper
     * passes to ThreadTools.
     */
    class MtopCallbackAdapter implements MTopListener {
        RequestParams      params;
        ResponseCallback   responseCallback;

       MtopCallbackAdapter(RequestParams params, ResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
            this.params = params;
        }

        @Override
        public boolean needUISafety() {
            return false;
        }

        @Override
        public void onSuccess(IMTopRequest request, MTopResponse response) {
            ALog.d("MtopBus", "MTop request onSuccess: " + response.toString());

            TransitoryResponse tresponse = new TransitoryResponse();
            tresponse.setOriginResponseObject(response);

            AError error = new AError();
            int errorCode = 0;
            String errorMsg = null;
            // "1000" is the only business success: it gives error code 0 and the data payload as
            // response string. Any other code gives 4103 and no response string; for example
            // "1005" gives 4103 with subCode 1005.
            if (!response.data.code.equals("1000")) {
                errorCode = 4103;
                errorMsg = "亲，业务执行失败，请分析具体原因！";
            }else {
				errorCode = 0;
				errorMsg = null;
			}
            if (response.data.code.equals("1000")) {
                Object o = response.data.data;
                String apiResponseData = o != null ? o.toString() : null;
                tresponse.setResponseString(apiResponseData);
            }

            tresponse.setError(error);

            error.setCode(errorCode);
            error.setMsg(errorMsg);

            // The business code must be numeric, or parseInt throws NumberFormatException here.
            int subCode = Integer.parseInt(response.data.code);

            error.setSubDomain("mtopGateway");
            error.setSubCode(subCode);
            error.setSubMsg(response.data.msg);
            error.setOriginResponseObject(response);

            ThreadTools.submitTask(new SuccessDispatch(this, tresponse), true);
        }

        @Override
        public void onFailed(IMTopRequest request, MTopResponse response) {
            ALog.e("MtopBus", "MTop request onFailed: " + response.data.toString());

            TransitoryResponse tresponse = new TransitoryResponse();
            tresponse.setOriginResponseObject(response);

            AError error = new AError();

            int errorCode;
            String errorMsg;

            // Codes from MtopFinishWrapper or the server map as follows: "103" to 4101, "104" or
            // "3083" to 4001, "2001" to 4102, and anything else, such as "101", "102" or "105", to
            // 4201. The original code is kept as subCode.
            if (response.data.code.equals("103")) {
                errorCode = 4101;
                errorMsg = "亲，当前网络不可用，请检查您的网络设置！";

            } else if (response.data.code.equals("104")
                       || response.data.code.equals("3083")) {
                errorCode = 4001;
                errorMsg = "亲，登录信息已失效，请重新登录！";

            } else if (response.data.code.equals("2001")) {
                errorCode = 4102;
                errorMsg = "亲，忙不过来了，稍后再试试吧！";

            } else {
                errorCode = 4201;
                errorMsg = "出错了，请稍后重试！";
            }

            tresponse.setError(error);

            error.setCode(errorCode);
            error.setMsg(errorMsg);
            error.setSubDomain("mtopGateway");
            error.setSubCode(Integer.parseInt(response.data.code));
            error.setSubMsg(response.data.msg);

            error.setOriginResponseObject(response);

            ThreadTools.submitTask(new FailureDispatch(this, tresponse), true);
        }
    }
}
