/*
 * Sends network requests either over the persistent channel or as transitory calls, and attaches
 * the IoT token to those that need one. asyncSend picks one of four paths: send at once without a
 * token, fail at once when not logged in, send at once with the current token, or queue the
 * request in tasks and start a token refresh. doSend wraps the caller's listener when task.retries
 * is positive. It then adds the token, the default options and a JSON request context before
 * passing the request to the matching LinkSDK network. The class is one shared singleton, so
 * tasks, the id counter and refreshTokenTime are shared by every caller.
 */
package com.aliyun.alink.business.helper;

import android.text.TextUtils;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.mtop.MTopConfigure;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.linksdk.IotTokenManager;
import com.aliyun.alink.linksdk.SendCallListener;
import com.aliyun.alink.linksdk.TokenRefreshCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AlinkSenderHelper {

    public static String TAG = ALog.makeLogTag(AlinkSenderHelper.class);

    /**
     * Created in init and reused by uninit, so init must run first for uninit to unregister the
     * same callback instance.
     */
    IotTokenManager.IotTokenCallback ioTTokenCB;
    /**
     * Source of default request ids, starting at 0 and shared by all requests; it is atomic, so
     * concurrent sends get distinct ids.
     */
    private final AtomicLong requestId = new AtomicLong();

    /**
     * Requests waiting for a token refresh, keyed by the request itself; every access in this
     * class synchronizes on the map, and the TokenRefreshCallback built in init receives this
     * helper.
     */
    public HashMap<ARequest, Task> tasks = new HashMap<>();

    private AlinkSenderHelper() {
        // 120000 ms, the minimum gap since refreshTokenTime before addTask will queue another
        // request.
        refreshTimeThreshold = 120000;
    }

    public static AlinkSenderHelper getInstance() {
        return SingletonHolder.instance;
    }

    public void init() {
        ALog.i(TAG, "call init");
        ioTTokenCB = new TokenRefreshCallback(this);
        IotTokenManager.setCallbackRegistered(ioTTokenCB, true);
    }

    public void uninit() {
        ALog.i(TAG, "call uninit");
        IotTokenManager.setCallbackRegistered(ioTTokenCB, false);
    }

    public void asyncSend(ARequest request, IOnCallListener listener) {
        ALog.d(TAG, "call asyncSend");
        // Token-free requests get retries = 0, so doSend hands the caller's own listener to the
        // network with no SendCallListener wrapper.
        if (!request.needToken) {
            Task task = new Task(request, listener);
            task.retries = 0;
            doSend(task);
        } else if (!AlinkLoginBusiness.getInstance().isLogin() && !request.needLogin) {
            AError e = new AError();
            e.setCode(4001);
            e.setMsg("\u8d26\u53f7\u672a\u767b\u5f55");

            // Only a TransitoryRequest carries an invoked context; a persistent one (the logout unbind) has none.
            MTopResponse response = new MTopResponse();
            response.reqContext = request instanceof TransitoryRequest ? ((TransitoryRequest) request).getInvokedContext() : null;
            response.data = new MTopResponseData();
            response.data.data = null;
            response.data.msg = "\u672a\u77e5\u9519\u8bef: \u65e0\u6570\u636e\u8fd4\u56de";
            response.data.description = "\u8d26\u53f7\u672a\u767b\u5f55";
            response.data.code = "106";
            e.setOriginResponseObject(response);
            listener.onFailed(request, e);
        } else if (!TextUtils.isEmpty(IotTokenManager.getIotToken()) && !IotTokenManager.isRefreshing()) {
            doSend(new Task(request, listener));
        } else {
            // queue the task until the token is refreshed; send directly if it can't be queued
            if (!addTask(new Task(request, listener))) {
                // addTask refused because a refresh happened under two minutes ago, so the request
                // goes out with whatever token is current.
                doSend(new Task(request, listener));
            }
        }
    }

    public class Task {
        public ARequest request;
        public IOnCallListener listener;
        public int retries;

        public Task(ARequest request, IOnCallListener listener) {
            this.request = request;
            this.listener = listener;
            // Defaults to 1, so doSend wraps the listener; only the no-token path in asyncSend
            // resets it to 0.
            retries = 1;
        }
    }

    /**
     * Starts at 0, so the first addTask always passes the time check; this class never updates it.
     */
    public long refreshTokenTime = 0;
    final long refreshTimeThreshold; //2 minutes

    /**
     * Returns true when the task is in tasks, either newly added or already present, and false
     * when a refresh happened too recently to wait for another.
     */
    public final boolean addTask(Task task) {
        boolean sended = false;
        ALog.i(TAG, "addTask!");
        long curTime = System.currentTimeMillis();
        // For example, refreshTokenTime = now - 30000 gives 30000 < 120000, so the task is
        // refused while a token is held; with none (a login's registration running, or released
        // at logout) it waits for the next; at 0 the difference is the whole epoch time and the
        // task is queued.
        if (curTime - refreshTokenTime < refreshTimeThreshold && !TextUtils.isEmpty(IotTokenManager.getIotToken())) {
            ALog.e(TAG, "too short time, fail to addTask");
        } else {
            synchronized (tasks) {
                // A request already in tasks keeps its first Task; the new listener is dropped,
                // but the method still reports success.
                if (!tasks.containsKey(task.request)) {
                    tasks.put(task.request, task);
                }
                sended = true;
            }
            // Only one refresh is started at a time; the second argument is 1 when the request
            // needs login and 0 otherwise.
            if (!IotTokenManager.isRefreshing()) {
                ALog.i(TAG, "call refreshAccountAndIotToken");
                IotTokenManager.refreshSession(task.request.context, task.request.needLogin ? 1 : 0, null);
            }
        }
        return sended;
    }

    public final void doSend(Task task) {
        IOnCallListener listener;
        // A positive retries value routes the result through a SendCallListener that holds this
        // helper and the task, instead of straight to the caller.
        if (task.retries > 0)
            listener = new SendCallListener(this, task);
        else
            listener = task.listener;
        if (task.request instanceof PersistentRequest) {
            ALog.d(TAG, "call persistent request!");
            PersistentRequest req = (PersistentRequest) task.request;
            if (task.request.needToken) {
                // Persistent requests carry the token inside the ALinkRequest payload, and only
                // when the payload has that type.
                if (req.payloadObj instanceof ALinkRequest) {
                    ((ALinkRequest) req.payloadObj).addRequestParam("token", IotTokenManager.getIotToken());
                }
            }
            LinkSDK.getPersistenNet().asyncSend(task.request, listener);
        } else if (task.request instanceof TransitoryRequest) {
            ALog.d(TAG, "call transitory request!");
            TransitoryRequest req = (TransitoryRequest) task.request;
            // Method names not already starting with "mtop" get MTopConfigure.API_Pre prefixed;
            // the rename stays on the request object.
            if (!req.getMethod().startsWith("mtop"))
                req.setMethod(MTopConfigure.API_Pre + req.getMethod());

            // A caller-set "session" option is kept; otherwise it defaults to "false". This also
            // means opts is never empty when the request context is built below.
            if (!req.getOpts().containsKey("session")) {
                req.putOpts("session", "false");
            }
            if (req.needToken) {
                // The token goes into opts before the request context is built, so it also ends up
                // inside the requestContext JSON.
                req.putOpts("token", IotTokenManager.getIotToken());
            }

            // add request context
            req.putParam("requestContext", prepareALinkRequestContext(req.getOpts()));

            LinkSDK.getTransitoryNet().asyncSend(task.request, listener);
        }
    }

    /**
     * Builds the JSON request context, using a value from opts when present and a default
     * otherwise.
     */
    private String prepareALinkRequestContext(HashMap<String, String> opts) {
        JSONObject obj = new JSONObject();
        boolean useSelfDefinedRequestContext = true;
        // Null or empty opts turn off every override, so only the defaults are used.
        if (null == opts || 0 == opts.size()) {
            useSelfDefinedRequestContext = false;
        }
        try {
            obj.put("alink", useSelfDefinedRequestContext && opts.containsKey("alink") ? opts.get("alink") : "1.0");

            // A caller-supplied "requestId" is used as is; otherwise the shared counter is
            // consumed, so ids are only consumed when needed.
            Object requestId = requestId = useSelfDefinedRequestContext && opts.containsKey("requestId") ? opts.get("requestId") : this.requestId.getAndIncrement();
            obj.put("requestId", "" + requestId);

            // Milliseconds since the epoch as a string, unless opts supplies "time".
            Object requestTime = "" + System.currentTimeMillis();
            if (useSelfDefinedRequestContext && opts.containsKey("time")) {
                requestTime = opts.get("time");
            }
            obj.put("requestTime", "" + requestTime);
            obj.put("jsonrpc", useSelfDefinedRequestContext && opts.containsKey("jsonrpc") ? opts.get("jsonrpc") : "2.0");
            obj.put("lang", useSelfDefinedRequestContext && opts.containsKey("lang") ? opts.get("lang") : "en");
            // Unlike the other keys, "token" is added only when present in opts, with no default.
            if (opts.containsKey("token")) {
                obj.put("token", opts.get("token"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put throws, the exception is printed and the JSON built so far is returned.
        return obj.toString();
    }

    /**
     * The holder class loads on the first getInstance call, which creates the single instance
     * lazily and once.
     */
    static class SingletonHolder {
        private static final AlinkSenderHelper instance = new AlinkSenderHelper();
    }

}
