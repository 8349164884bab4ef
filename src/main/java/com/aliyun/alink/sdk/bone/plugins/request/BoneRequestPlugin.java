/*
 * Exports two JS-bridge calls that forward a method name, options and params as a
 * TransitoryRequest through AlinkSenderHelper and return the parsed reply through a BoneCallback.
 * send requires method, boneContext, opts and opts.v, rewrites the "mtop.openalink."/"mtop.alink."
 * prefix to match BoneBridgeConfig.isOpenSDK, and wraps the reply under "data". sendMtop skips
 * boneContext and the prefix rules and returns the reply object directly. Both build a string map
 * from opts, with the version copied to "ver", and an object map from params. Validation errors go
 * to callback.failed before the call returns; network results arrive later through an
 * IOnCallListener.
 */
package com.aliyun.alink.sdk.bone.plugins.request;

import android.text.TextUtils;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.bone.plugins.BoneBridgeConfig;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.utils.ALog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发送http请求给网关
 */
public class BoneRequestPlugin extends BaseBonePlugin {
    /**
     * Log tag used by MtopRequestListener.
     */
    private static final String TAG = "BoneRequestPlugin";

    // 插件API名称
    public static final String API_SERVER_NAME = "BoneRequest";

    /**
     * Process-wide counter that prepareALinkRequestContext uses when opts carry no requestId;
     * getAndIncrement keeps ids distinct across threads.
     */
    private static final AtomicLong requestId = new AtomicLong();

    /**
     * Format templates whose %s takes the parameter name or reason. The formatted text is passed
     * to callback.failed, as the first argument in send and as the second in sendMtop.
     */
    private static final String ERROR_EMPTY_PARAMETER = "{ 'code':'4300', 'message':'参数为空', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}";
    private static final String ERROR_BAD_PARAMETER = "{ 'code':'4302', 'message':'非法参数', 'extra':{'type':'BAD_PARAMETER', 'parameter':'%s'}}";
    private static final String ERROR_BAD_METHOD = "{ 'code':'4301', 'message':'非法 method', 'extra':{'type':'BAD_METHOD', 'parameter':'%s'}}";
    private static final String ERROR_UNKNOWN = "{ 'code':'4304', 'message':'未知错误', 'extra':{'type':'ERROR_UNKNOWN', 'parameter':'%s'}}";


    public BoneRequestPlugin() {

    }

    /**
     * Maps API_SERVER_NAME to this class in BonePluginRegistry; unregister removes the entry under
     * the same name.
     */
    public static void register() {
        BonePluginRegistry.register(API_SERVER_NAME, BoneRequestPlugin.class);

    }

    public static void unregister() {
        BonePluginRegistry.unregister(API_SERVER_NAME);
    }

    // method须以mtop.openalink.或mtop.alink.开头，前缀按是否为openSDK替换后发往网关
    @MethodExported
    public void send(final String method,
                         final JSONObject params,
                         final JSONObject boneContext,
                         final JSONObject opts,
                         final BoneCallback callback) {
        // errorResult stays null only if every check passes. The checks run in order (method,
        // boneContext, opts, opts.v), and the first one that fails sets the error and skips the
        // rest. params may be null; it then becomes an empty map.
        String errorResult = null;


        if (null == method || method.length() <= 0) {
            errorResult = String.format(ERROR_EMPTY_PARAMETER, "method");
        } else if (null == boneContext || boneContext.length() <= 0) {
            errorResult = String.format(ERROR_EMPTY_PARAMETER, "boneContext");
        } else if (null == opts || opts.length() <= 0) {
            errorResult = String.format(ERROR_EMPTY_PARAMETER, "opts");
        } else if (opts.isNull("v")) {
            // 一般的api加入“v”的检查
            errorResult = String.format(ERROR_BAD_PARAMETER, "opts.v is empty");
        }else{
            // Examples: "mtop.openalink.x" with isOpenSdk false is sent as "mtop.alink.x", and
            // "mtop.alink.x" with isOpenSdk true as "mtop.openalink.x"; otherwise the name is
            // unchanged. replaceFirst reads the dots as regex wildcards, but because the name
            // starts with the literal prefix, the first match is that prefix.
            boolean isOpenSdk = BoneBridgeConfig.isOpenSDK;
            String fullName = method;
            if(fullName.startsWith("mtop.openalink.")){
                // openSDK
                fullName = method;
                if(!isOpenSdk){
                    fullName = method.replaceFirst("mtop.openalink.", "mtop.alink.");
                }
            } else if(fullName.startsWith("mtop.alink.")){
                // Non-openSDK
                fullName = method;

                if (true == isOpenSdk) {
                    fullName = method.replaceFirst("mtop.alink.", "mtop.openalink.");
                }
            } else {
                // Any other prefix produces ERROR_BAD_METHOD, and no request is sent.
                errorResult = String.format(ERROR_BAD_METHOD, "" + method);
                // 非法的method
            }

            if (null == errorResult) {

                TransitoryRequest tr = new TransitoryRequest();
                tr.setMethod(fullName);
                // Example: opts {"v":"1.0","x":""} becomes {"v":"1.0","ver":"1.0"}, because empty
                // values are dropped and "v" stays alongside "ver".
                HashMap<String, String> trOpts = jsonToStringMap(opts);
                trOpts.put("ver", opts.optString("v")); // the sender reads the API version as "ver"
                tr.setOpts(trOpts);
                tr.setParams(jsonToObjectMap(params));

                AlinkSenderHelper.getInstance().asyncSend(tr, new IOnCallListener() {

                    @Override
                    public boolean needUISafety() {
                        return false;
                    }

                    @Override
                    public void onSuccess(ARequest request, AResponse response) {
                        try {
                            // Null or empty data becomes "{}". nextValue accepts any JSON value,
                            // so a reply "[1,2]" reaches success as {"data":[1,2]}.
                            String resultJSONString = (String) response.data;
                            if (TextUtils.isEmpty(resultJSONString)) {
                                resultJSONString = "{}";
                            }
                            JSONTokener jsonParser = new JSONTokener(resultJSONString);
                            Object result = jsonParser.nextValue();
                            callback.success(new JSONObject().put("data", result));
                        } catch (JSONException e) {
                            // The parser's message is passed as the first argument of failed, with
                            // no second part.
                            callback.failed(e.getMessage(), null);
                        }
                    }

                    @Override
                    public void onFailed(ARequest request, AError error) {
                        // Transport failures pass the error's message and sub-message straight
                        // through.
                        callback.failed(error.getMsg(), error.getSubMsg());
                    }
                });
            }
        }


        // Validation errors are reported before send returns, and only when a callback was
        // supplied.
        if (null != errorResult) {
            if (null != callback) {
                callback.failed(errorResult, null);
            }
        }

    }

    //mtop统一单独接口，不需要通过method来判断
    @MethodExported
    public void sendMtop(final String method,
                         final JSONObject params,
                         final JSONObject opts,
                         final BoneCallback callback) {
        // errorCode is never assigned, so validation failures call failed(null, formattedJson),
        // the reverse of send's argument order.
        String errorCode = null;
        String errorMessage = null;

        if (null == method || method.length() <= 0) {
            errorMessage = String.format(ERROR_EMPTY_PARAMETER, "method");
        } else if (null == opts || opts.length() <= 0) {
            errorMessage = String.format(ERROR_EMPTY_PARAMETER, "opts");
        } else if (opts.isNull("v")) {
            // 一般的api加入“v”的检查
            errorMessage = String.format(ERROR_BAD_PARAMETER, "opts.v is empty");
        } else {
            MtopRequest mtopRequest = prepareMtopRequest(method, opts);

            if (null == mtopRequest) {
                errorMessage = String.format(ERROR_UNKNOWN, "Generate Mtop Request Failed");
            }

            if (null == errorMessage) {

                TransitoryRequest tr = new TransitoryRequest();
                // The method name is used exactly as given, with no prefix check or rewrite.
                tr.setMethod(method);
                HashMap<String, String> trOpts = jsonToStringMap(opts);
                trOpts.put("ver", opts.optString("v")); // the sender reads the API version as "ver"
                tr.setOpts(trOpts);
                tr.setParams(jsonToObjectMap(params));

                AlinkSenderHelper.getInstance().asyncSend(tr, new IOnCallListener() {

                    @Override
                    public boolean needUISafety() {
                        return false;
                    }

                    @Override
                    public void onSuccess(ARequest request, AResponse response) {
                        try {
                            // The reply must parse as a JSON object and is passed back unwrapped;
                            // otherwise the JSONException message goes to failed.
                            callback.success(new JSONObject((String) response.data));
                        } catch (JSONException e) {
                            callback.failed(e.getMessage(), null);
                        }
                    }

                    @Override
                    public void onFailed(ARequest request, AError error) {
                        callback.failed(error.getMsg(), error.getSubMsg());
                    }
                });
            }
        }


        if (null != errorMessage) {
            if (null != callback) {
                callback.failed(errorCode, errorMessage);
            }
        }
    }


    /**
     * optString turns numbers and booleans into strings, and keys whose string form is empty are
     * dropped. Example: {"a":1,"b":""} gives {"a":"1"}.
     */
    private HashMap<String, String> jsonToStringMap(JSONObject data) {
        HashMap<String, String> map = new HashMap<String, String>();

        if (data != null) {

            Iterator<String> stringIterator = data.keys();
            while (stringIterator.hasNext()) {
                String key = stringIterator.next();
                if (!TextUtils.isEmpty(data.optString(key))) {
                    map.put(key, data.optString(key));
                }
            }
        }
        return map;
    }

    /**
     * opt returns null only for absent keys, so every key present is copied, and nested objects
     * and arrays stay as JSON types.
     */
    private HashMap<String, Object> jsonToObjectMap(JSONObject data) {

        HashMap<String, Object> map = new HashMap<String, Object>();

        if (data != null) {

            Iterator<String> stringIterator = data.keys();
            while (stringIterator.hasNext()) {
                String key = stringIterator.next();
                if (data.opt(key) != null) {
                    map.put(key, data.opt(key));
                }
            }
        }
        return map;
    }

    /**
     * Missing keys fall back to version "1.0", eCode true and session true. Example:
     * {"v":"2.0","session":false} gives version 2.0, eCode true, session false.
     */
    private final MtopRequest prepareMtopRequest(String method, JSONObject opts) {
        MtopRequest ret = new MtopRequest();
        ret.setApiName(method);
        ret.setVersion(opts != null && opts.has("v") ? opts.optString("v") : "1.0");
        ret.setNeedEcode(opts != null && opts.has("eCode") ? opts.optBoolean("eCode") : true);
        ret.setNeedSession(opts != null && opts.has("session") ? opts.optBoolean("session") : true);

        return ret;
    }

    /**
     * Every value is stored as a string. Missing keys use defaults: alink "1.0", jsonrpc "2.0",
     * lang "en", the current time in milliseconds, and the next value of the shared counter, so
     * each call without requestId uses up one id.
     */
    private final JSONObject prepareALinkRequestContext(JSONObject mopts) {
        JSONObject ret = new JSONObject();
        boolean emptyOpt = (mopts == null || mopts.length() == 0);

        try {
            ret.put("alink", !emptyOpt && mopts.has("alink") ? mopts.optString("alink") : "1.0");
            ret.put("requestId", "" + (!emptyOpt && mopts.has("requestId") ? mopts.optString("requestId") : requestId.getAndIncrement()));
            ret.put("requestTime", "" + (!emptyOpt && mopts.has("time") ? mopts.optString("time") : System.currentTimeMillis()));
            ret.put("jsonrpc", !emptyOpt && mopts.has("jsonrpc") ? mopts.optString("jsonrpc") : "2.0");
            ret.put("lang", !emptyOpt && mopts.has("lang") ? mopts.optString("lang") : "en");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the sopts object itself when both inputs are non-empty, and null otherwise.
     */
    private final JSONObject prepareSignedALinkRequestContext(final JSONObject sopts, final JSONObject bopts) {
        JSONObject ret = null;
        boolean emptySopt = (sopts == null || sopts.length() == 0);
        boolean emptyBopt = (bopts == null || bopts.length() == 0);

        if (!emptySopt && !emptyBopt) {
            ret = sopts;

            String BoneJSSDKVersion = bopts.optString("BoneJSSDKVersion");

            String timestamp = bopts.optString("timestamp");

            String token = bopts.optString("token");

            String invoker = bopts.optString("invoker");

        }

        return ret;
    }

    /**
     * Adapts an Mtop finish event to a BoneCallback; with a null callback, onFinished submits
     * nothing.
     */
    private static class MtopRequestListener implements MtopCallback.MtopFinishListener {

        final BoneCallback callback;

        public MtopRequestListener(BoneCallback initCallback) {
            callback = initCallback;
        }

        @Override
        public void onFinished(final MtopFinishEvent mtopFinishEvent, final Object o) {
            if (callback != null) {

                // invokeCallback runs as a task given to ThreadTools.submitTask rather than
                // directly in onFinished.
                ThreadTools.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        invokeCallback(mtopFinishEvent, o);
                    }
                }, false);
            }
        }

        /**
         * Decodes the response bytes with the platform default charset; a missing event or
         * response gives "{}", and success then receives an empty object. A body that does not
         * parse still goes to success, as {"errorMessage": formatted ERROR_UNKNOWN}, not to
         * failed.
         */
        private void invokeCallback(MtopFinishEvent mtopFinishEvent, Object o) {
            String resultString = "{}";
            if (mtopFinishEvent != null) {
                if (mtopFinishEvent.mtopResponse != null) {
                    resultString = new String(mtopFinishEvent.mtopResponse.getBytedata());
                }
            }

            JSONObject result = null;
            try {
                ALog.d(TAG, "invokeCallback(): " + resultString);
                result = new JSONObject(resultString);
            } catch (Exception e) {
                ALog.e(TAG, "invokeCallback()", e);
                try {
                    result = new JSONObject();
                    result.put("errorMessage", String.format(ERROR_UNKNOWN, "parser the response failed"));
                } catch (Exception ex) {
                    ALog.e(TAG, "invokeCallback()", ex);
                }
            }

            // Exceptions thrown by the callback are logged here, so they do not leave the
            // submitted task.
            try {
                if (callback != null) {
                    callback.success(result);
                }
            } catch (Exception e) {
                ALog.e(TAG, "invokeCallback()", e);
            }
        }
    }
}
