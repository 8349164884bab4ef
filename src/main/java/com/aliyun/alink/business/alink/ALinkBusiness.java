/*
 * Sends ALinkRequest objects over the PersistentNet channel and delivers parsed ALinkResponse
 * results to an IListener. Each request is first shown to a static global watcher and then to a
 * per-instance watcher, and is then wrapped in a PersistentRequest. ResponseListener sorts replies
 * by result code. A not-logged-in reply causes a loginUser helper request, and an
 * invalid-timestamp reply causes a getAlinkTime helper request. Each helper is sent as a
 * ContextRequest that carries the original, and the original is resent once the helper succeeds.
 * Replies are processed only when a listener was set at the time of sending.
 */
package com.aliyun.alink.business.alink;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.AlinkSuccessNotifier;
import com.aliyun.alink.linksdk.AlinkFailureNotifier;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.PersistentNet;

public class ALinkBusiness {
    private static final String TAG = ALog.makeLogTag(ALinkBusiness.class);

    /**
     * These JSON bodies are parsed with ALinkResponse.parse to build failure responses when no
     * usable server reply exists.
     */
    public static final String ERROR_RESPONSE_WSF_BADREQUEST = "{\"result\":" +
            "{\"msg\": \"wsf request failed.\"," +
            "\"code\": \"INVOKE_SERVER_ERROR\"" +
            "}}";
    public static final String ERROR_RESPONSE_WSF_BADRESPONSE = "{\"result\":" +
            "{\"msg\": \"wsf response error.\"," +
            "\"code\": \"INVOKE_SERVER_ERROR\", " +
            "\"description\":\"网络不给力\"" +
            "}}";
    public static final String ERROR_RESPONSE_UNKNOWN = "{\"result\":" +
            "{\"msg\": \"app unknown error.\"," +
            "\"code\": \"101\"" +
            "}}";
    public static final String ERROR_RESPONSE_PARAM_BAD = "{\"result\":" +
            "{\"msg\": \"param error.\"," +
            "\"code\": \"102\"" +
            "}}";
    public static final String ERROR_RESPONSE_WSF_ILLEGAL_SID = "{\"result\": " +
            "{\"code\": \"3084\", " +
            "\"msg\": \"login token illegal\"" +
            "}}";
    public static final String ERROR_RESPONSE_WSF_NEEDLOGIN = "{\"result\":" +
            "{\"msg\": \"Need Login First.\"," +
            "\"code\": \"3084\"" +
            "}}";
    public static final String ERROR_RESPONSE_NETWORK_LOSTED = "{\"result\":" +
            "{\"msg\": \"网络连接已经断开\"," +
            "\"code\": \"INVOKE_NET_ERROR\"" +
            "}}";

    /**
     * Static and shared by all instances. It may be set to null, which notifyRequestWatchers
     * tolerates.
     */
    private static IRequestWatcher globalRequestWatcher = new DefaultGlobalRequestWatcher();


    public interface IListener {
        void onSuccess(ALinkRequest request, ALinkResponse response);

        void onFailed(ALinkRequest request, ALinkResponse error);

        /**
         * 返回true时，{@link #onSuccess(ALinkRequest, ALinkResponse)} / {@link #onFailed(ALinkRequest, ALinkResponse)}在主线程回调；
         * 返回false时，在收到响应的线程直接回调
         */
        boolean needUISafety();
    }

    /**
     * Notified after the global watcher, for requests sent through this instance only.
     */
    private IRequestWatcher requestWatcher = null;

    public static void setGlobalRequestWatcher(IRequestWatcher watcher) {
        ALinkBusiness.globalRequestWatcher = watcher;
    }

    public static IRequestWatcher getGlobalRequestWatcher() {
        return ALinkBusiness.globalRequestWatcher;
    }

    public void setRequestWatcher(IRequestWatcher requestWatcher) {
        this.requestWatcher = requestWatcher;
    }

    public IRequestWatcher getRequestWatcher() {
        return this.requestWatcher;
    }

    private IListener listener = null;

    /**
     * Created once per instance. sendRequest passes it to the network only while a listener is
     * set.
     */
    private IOnCallListener responseListener = null;

    /**
     * Without a listener, replies are dropped unless setListener is called before request.
     */
    public ALinkBusiness() {
        this(null);
    }

    public ALinkBusiness(IListener listener) {
        this.listener = listener;
        this.responseListener = new ResponseListener();
    }

    public void request(final ALinkRequest request) {
        ALog.d(TAG, "request()");

        // A null request is ignored: no watcher is notified and no callback follows.
        if (null == request) {
            return;
        }

        // 通知监听器
        notifyRequestWatchers(request);

        PersistentRequest persistentRequest = new PersistentRequest();
        // The ALinkRequest object itself is the payload; its context and force flag are copied
        // onto the wrapper.
        persistentRequest.payloadObj = request;
        persistentRequest.context = request.getContext();
        persistentRequest.force = request.force;
        sendRequest(persistentRequest);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public IListener getListener() {
        return this.listener;
    }

    /**
     * Handles payloads that are either JSON strings, which are parsed, or ALinkRequest objects;
     * any other type gives null. For a ContextRequest, whose context is the original request, the
     * helper request takes on the original's context.
     */
    private static ALinkRequest toAlinkRequest(PersistentRequest persistentRequest) {
        if (null == persistentRequest || null == persistentRequest.payloadObj) {
            return null;
        }

        final ALinkRequest alinkRequest;
        if (persistentRequest.payloadObj instanceof String) {
            alinkRequest = ALinkRequest.parse((String)persistentRequest.payloadObj);
        } else if (persistentRequest.payloadObj instanceof ALinkRequest) {
            alinkRequest = (ALinkRequest)persistentRequest.payloadObj;
        } else {
            alinkRequest = null;
        }

        if (null != alinkRequest && (persistentRequest.context instanceof ALinkRequest)) {
            alinkRequest.setContext(((ALinkRequest)persistentRequest.context).getContext());
        }

        return alinkRequest;
    }

    private static ALinkResponse toAlinkResponse(AResponse response) {
        // Only String data is parsed. Other data gives null, which onSuccess treats as a bad
        // response.
        if (null == response || null == response.data || !(response.data instanceof String)) {
            return null;
        }

        final ALinkResponse alinkResponse = ALinkResponse.parse((String)response.data);
        return alinkResponse;
    }

    private void sendRequest(PersistentRequest request) {
        if (null == request) {
            return;
        }

        // The listener is checked at send time, so a listener set afterwards does not receive this
        // reply.
        PersistentNet.getInstance().asyncSend(request, null != this.listener ? this.responseListener : null);
    }

    /**
     * Each watcher is called inside its own try block, so an exception from the global watcher
     * neither skips the per-instance watcher nor stops the send.
     */
    private void notifyRequestWatchers(ALinkRequest request) {
        try {
            if (null != globalRequestWatcher) {
                globalRequestWatcher.onRequest(request);
            }
        } catch (Exception e) {
            ALog.e(TAG, "globalRequestWatcher.onRequest()", e);
        }

        try {
            if (null != requestWatcher) {
                requestWatcher.onRequest(request);
            }
        } catch (Exception e) {
            ALog.e(TAG, "requestWatcher.onRequest()", e);
        }
    }

    public class ResponseListener implements IOnCallListener {
        public final ALinkBusiness business = ALinkBusiness.this;

        private ResponseListener() {
        }

        private void updateUtcDiffWithServerTime(ALinkResponse response) {
            ALog.d("ALinkConnectWrapper", "updateUTCDiffWithServerTime()");

            try {
                if (null == response) {
                    return;
                }

                final ALinkResponse.Result resultObj = response.getResult();
                if (null == resultObj || null == resultObj.data) {
                    return;
                }

                // result.data is serialised to JSON and parsed back so that "time" can be read
                // whatever its runtime type; any parse error is logged and the old offset is kept.
                final String dataJson = com.alibaba.fastjson.JSONObject.toJSONString(resultObj.data);
                if (TextUtils.isEmpty(dataJson)) {
                    return;
                }

                final JSONObject dataJsonObj = com.alibaba.fastjson.JSONObject.parseObject(dataJson);
                if (null == dataJsonObj || !dataJsonObj.containsKey("time")) {
                    return;
                }

                final String time = dataJsonObj.getString("time");
                if (!TextUtils.isEmpty(time)) {
                    ALog.d("ALinkConnectWrapper", "updateUTCDiffWithServerTime(): time: " + time);
                    synchronized (ALinkConfigure.utcDiffWithServerTime) {
                        // The offset is server seconds minus device seconds. For example, time
                        // "1000" with a device clock of 940500 ms gives 1000 - 940 = 60.
                        ALinkConfigure.utcDiffWithServerTime = Long.parseLong(time) - (Long)(System.currentTimeMillis() / 1000);
                    }
                    ALog.d("ALinkConnectWrapper", "updateUTCDiffWithServerTime(): diff: " + ALinkConfigure.utcDiffWithServerTime);
                }
            } catch (Exception e) {
                ALog.e("ALinkConnectWrapper", "updateUTCDiffWithServerTime()", e);
            }
        }

        @Override
        public void onSuccess(final ARequest request, final AResponse response) {
            // Requests that reach this listener were sent by sendRequest, so the cast to
            // PersistentRequest holds for them.
            final PersistentRequest persistentRequest = (PersistentRequest)request;

            ALog.d("ALinkConnectWrapper", "onSuccess(): request: " + (null != request ? persistentRequest.payloadObj : "null"));
            ALog.d("ALinkConnectWrapper", "onSuccess(): response: " + (null != response ? response.data : "null"));

            final ALinkRequest alinkRequest = toAlinkRequest(persistentRequest);
            final ALinkResponse alinkResponse = toAlinkResponse(response);
            final String method = null != alinkRequest ? alinkRequest.getMethod() : null;
            final ALinkResponse.Result result = null != alinkResponse ? alinkResponse.getResult() : null;
            // A missing result or empty code is reported with the bad-response body against the
            // parsed request, which may itself be null.
            if (null == result || TextUtils.isEmpty(result.code)) { // 服务器返回错误
                final ALinkResponse errorResponse = ALinkResponse.parse(ERROR_RESPONSE_WSF_BADRESPONSE);
                notifyFailure(alinkRequest, errorResponse);
                return;
            }

            if (ALinkConstant.CODE_SUCCESS.equals(result.code)) {
                if (ALinkConstant.METHOD_GetAlinkTime.equals(method)) {
                    // The offset is updated before the helper check below, so a getAlinkTime
                    // helper updates it before its original is resent.
                    updateUtcDiffWithServerTime(alinkResponse);
                }
                // 辅助请求成功，重发原始请求
                if (null != request && request instanceof ContextRequest) {
                    final ALinkRequest originRequest = (ALinkRequest)persistentRequest.context;
                    if (null != originRequest) {
                        request(originRequest);
                    }
                } else {
                    notifySuccess(alinkRequest, alinkResponse);
                }
            } else if (ALinkConstant.CODE_ERROR_IllegalToken.equals(result.code) ||
                        ALinkConstant.CODE_ERROR_LoginTokenIllegal.equals(result.code)) {
                // A session refresh is started, but this request is reported as failed at once and
                // is not retried.
                AlinkLoginBusiness.getInstance().refreshSession();
                notifyFailure(alinkRequest, alinkResponse);
            } else if (ALinkConstant.CODE_ERROR_AppNotLogin.equals(result.code)) {
                // 原始请求失败
                if (null != request && request instanceof ContextRequest) {
                    final ALinkRequest originRequest = (ALinkRequest)persistentRequest.context;
                    notifyFailure(originRequest, alinkResponse);
                    persistentRequest.context = null;
                } else if (ALinkConstant.METHOD_LoginUser.equals(method) || ALinkConstant.METHOD_LogoutUser.equals(method)) {
                    notifyFailure(alinkRequest, alinkResponse);
                } else {
                    ALinkRequest loginRequest = new ALinkRequest(ALinkConstant.METHOD_LoginUser);
                    loginRequest.force = persistentRequest.force;
                    // sendRequest bypasses request(), so the watchers are notified here explicitly
                    // for the helper.
                    notifyRequestWatchers(loginRequest);

                    final ContextRequest newPersistentRequest = new ContextRequest();
                    newPersistentRequest.payloadObj = loginRequest;
                    newPersistentRequest.context = alinkRequest;
                    // The helper wrapper takes the original request's force flag, the same value
                    // that was copied onto loginRequest above.
                    newPersistentRequest.force = alinkRequest.force;
                    sendRequest(newPersistentRequest);
                }
            } else if (ALinkConstant.CODE_ERROR_InvalidTimeStamp.equals(result.code)) {
                if (null != request && request instanceof ContextRequest) { // 原始请求失败
                    final ALinkRequest originRequest = (ALinkRequest)persistentRequest.context;
                    notifyFailure(originRequest, alinkResponse);
                    persistentRequest.context = null;
                } else if (ALinkConstant.METHOD_GetAlinkTime.equals(method)) {
                    notifyFailure(alinkRequest, alinkResponse);
                } else if (!AlinkLoginBusiness.getInstance().isLogin()) {
                    notifyFailure(alinkRequest, alinkResponse);
                } else {
                    ALinkRequest alinkTime = new ALinkRequest(ALinkConstant.METHOD_GetAlinkTime);
                    alinkTime.force = persistentRequest.force;
                    notifyRequestWatchers(alinkTime);

                    final ContextRequest newPersistentRequest = new ContextRequest();
                    newPersistentRequest.payloadObj = alinkTime;
                    newPersistentRequest.context = alinkRequest;
                    newPersistentRequest.force = alinkRequest.force;
                    sendRequest(newPersistentRequest);
                }
            } else {
                notifyFailure(alinkRequest, alinkResponse);
            }
        }

        @Override
        public void onFailed(ARequest request, AError aError) {
            final PersistentRequest persistentRequest = (PersistentRequest)request;

            final String errorMsg;
            // Any error code other than 4101 is reported with the bad-response body. For a
            // ContextRequest, the failure names the helper request and not the original.
            if (aError.getCode() == 4101) { // 断网
                ALog.d("ALinkConnectWrapper", "onBadNetwork()");
                errorMsg = ERROR_RESPONSE_NETWORK_LOSTED;
            } else { // 服务器异常
                ALog.d("ALinkConnectWrapper", "onFailed()");
                errorMsg = ERROR_RESPONSE_WSF_BADRESPONSE;
            }
            final ALinkResponse errorResponse = ALinkResponse.parse(errorMsg);

            notifyFailure(toAlinkRequest(persistentRequest), errorResponse);
        }

        @Override
        public boolean needUISafety() {
            // Only the outer listener's needUISafety decides the thread used by notifySuccess and
            // notifyFailure.
            return false;
        }

        private void notifySuccess(final ALinkRequest request, final ALinkResponse alinkResponse) {
            // The listener is read again at delivery time, so a listener cleared after sending
            // means the result is dropped.
            if (null == getListener()) {
                return;
            }

            if (getListener().needUISafety()) {
                // The notifier is given this ResponseListener together with the request and
                // response, and runs on the UI thread.
                ThreadTools.runOnUiThread(new AlinkSuccessNotifier(this, request, alinkResponse));
            } else {
                getListener().onSuccess(request, alinkResponse);
            }
        }

        private void notifyFailure(final ALinkRequest request, final ALinkResponse errorResponse) {
            if (null == getListener()) {
                return;
            }

            if (getListener().needUISafety()) {
                // The notifier is given this ResponseListener together with the request and error
                // response, and runs on the UI thread.
                ThreadTools.runOnUiThread(new AlinkFailureNotifier(this, request, errorResponse));
            } else {
                getListener().onFailed(request, errorResponse);
            }
        }
    }

    // 携带原始请求（context）的辅助请求
    static class ContextRequest extends PersistentRequest {
        /**
         * The private constructor limits creation of helper requests to code inside ALinkBusiness.
         */
        private ContextRequest() {
        }
    }
}
