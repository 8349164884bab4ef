/*
 * Runs one device binding handshake over UDP and the MTop server, as a status sequence of
 * AcquireUUID, RequestToken, SendToken and WaitResult. start queues two timeout tasks, at 10 and
 * 20 seconds, plus a loop that requests the uuid and a loop that receives datagrams, all on a
 * six-thread pool. A uuid reply cancels the request loop and asks the server for a token. A token
 * acknowledgement starts polling the server every 2 seconds. A bind-result datagram ends the run
 * with success or failure. Callbacks in another package drive the steps through the static
 * accessors. Each end notifies the listener and then destroys the instance, which cannot be
 * started again.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.AuthTimeoutTask;
import com.aliyun.alink.business.devicecenter.AuthTimeoutTask2;
import com.aliyun.alink.business.devicecenter.BindingCheckCallback;
import com.aliyun.alink.business.devicecenter.TokenRequestCallback;
import com.aliyun.alink.business.devicecenter.UdpRecvListener;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcBindingAuthorizedIsRequest;
import com.aliyun.alink.business.devicecenter.mtop.MtopAlinkUcBindingAuthtokenGetRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 通过UDP与设备交换uuid和authToken，并向Server确认绑定授权结果。
 */
public class DeviceAuthBusiness {
    /**
     * Six threads cover the two timeouts, the acquire and receive loops, and later send, check and
     * ack tasks. destroy sets this to null, so getThreadPool returns null once the run has ended.
     */
    private ScheduledThreadPoolExecutor threadPool = null;
    private Future<?> recvFuture = null;
    private Future<?> authTimeoutFuture = null;
    private Future<?> acquireFuture = null;
    private Future<?> uuidTimeoutFuture = null;
    private Future<?> sendTokenFuture = null;
    private Future<?> waitResultFuture = null;
    private DeviceAuthUDPExecutor udpExecutor = null;
    /**
     * Only onUuidResult reads this, so that uuid replies are ignored once the run has moved past
     * AcquireUUID.
     */
    private STATUS status = STATUS.AcquireUUID;
    private MainThreadHandler mainHandler = null;

    public static enum STATUS {
        AcquireUUID,
        RequestToken,
        SendToken,
        WaitResult,
    }

    private String productModel = null;
    private String authToken = null;
    private String uuid = null;
    /**
     * Set once by destroy and never cleared, so calling start after a cancel or a finished run
     * reports AUTH_ERROR straight away.
     */
    private boolean destroyed = false;
    private String bindResult = null;
    private IDeviceAuthListener listener = null;
    /**
     * When true, listener calls are posted to the main looper. When false, they run on whichever
     * thread reports the event, usually a pool thread.
     */
    private boolean useHandler = true;

    // 供其他包中的任务和回调访问内部状态
    public static Future setSendTokenFuture(DeviceAuthBusiness business, Future future) {
        // Each setter returns its argument, so a caller can store a future or value and use it in
        // the same expression.
        business.sendTokenFuture = future;
        return future;
    }

    public static void forwardFail(DeviceAuthBusiness business, DCErrorCode errorCode) {
        business.authFailAndDestroy(errorCode);
    }

    public static void forwardStatus(DeviceAuthBusiness business, STATUS status) {
        business.updateStatus(status);
    }

    public static Future setWaitResultFuture(DeviceAuthBusiness business, Future future) {
        business.waitResultFuture = future;
        return future;
    }

    public static boolean isDestroyed(DeviceAuthBusiness business) {
        return business.destroyed;
    }

    public static String setBindResult(DeviceAuthBusiness business, String bindResult) {
        business.bindResult = bindResult;
        return bindResult;
    }

    public static void forwardSuccess(DeviceAuthBusiness business, String result) {
        business.authSuccAndDestroy(result);
    }

    public static String setAuthToken(DeviceAuthBusiness business, String authToken) {
        business.authToken = authToken;
        return authToken;
    }

    public static ScheduledThreadPoolExecutor getThreadPool(DeviceAuthBusiness business) {
        return business.threadPool;
    }

    public static String getBindResult(DeviceAuthBusiness business) {
        return business.bindResult;
    }

    public static String getAuthToken(DeviceAuthBusiness business) {
        return business.authToken;
    }

    public static String getUuid(DeviceAuthBusiness business) {
        return business.uuid;
    }

    /**
     * Building the UDP executor throws on an empty host or a port outside 0 to 65535. That failure
     * is only logged and leaves udpExecutor null. Every UDP task then returns at once without
     * sending or receiving.
     */
    public DeviceAuthBusiness(String host, int port) {
        ALog.d("DeviceAuthBusiness", "DeviceAuthBusiness(),host=" + host + ", port=" + port);
        threadPool = new ScheduledThreadPoolExecutor(6);
        mainHandler = new MainThreadHandler();
        try {
            udpExecutor = new DeviceAuthUDPExecutor(host, port);
        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness", "init device auth error, " + e);
            udpExecutor = null;
        }
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setDeviceAuthListener(IDeviceAuthListener listener, boolean useHandler) {
        this.listener = listener;
        this.useHandler = useHandler;
    }

    public void start() {
        // On an instance that has already been destroyed, the failure goes through
        // authFailAndDestroy. That method builds a fresh main handler because mainHandler is null
        // by then.
        if (destroyed) {
            authFailAndDestroy(DCErrorCode.AUTH_ERROR().setMsg("auth business is destroy"));
            return;
        }
        // The futures the receive task cancels are set before it starts, so a quick reply finds them.
        uuidTimeoutFuture = threadPool.schedule(new AuthTimeoutTask(this), 10, TimeUnit.SECONDS);
        // Both delays count from this call: 10 seconds for the uuid stage and 20 seconds for the
        // whole run.
        authTimeoutFuture = threadPool.schedule(new AuthTimeoutTask2(this), 20, TimeUnit.SECONDS);
        acquireFuture = threadPool.submit(new AcquireUuidTask());
        recvFuture = threadPool.submit(new UdpReceiveTask());
    }

    public void cancel() {
        ALog.d("DeviceAuthBusiness", "cancel");
        // Repeated cancels, or a cancel after the run has ended, do nothing.
        if (destroyed) {
            return;
        }
        destroy();
    }

    private void destroy() {
        // The null check on threadPool makes a second destroy a no-op. shutdownNow interrupts
        // running tasks, which breaks the one-second sleep loops in the UDP send methods.
        if (threadPool != null) {
            ALog.d("DeviceAuthBusiness", "destroy()");
            destroyed = true;
            threadPool.shutdownNow();
            threadPool = null;
            // Messages already queued hold their own reference to the handler. A success or
            // failure posted just before this line still reaches the listener about 10 ms later.
            mainHandler = null;
        }
    }

    /**
     * Delivers listener calls on the main thread. The what codes are 1 for a status change, 2 for
     * success and 3 for failure.
     */
    class MainThreadHandler extends Handler {
        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops messages that carry no HandlerPayload, and every message while no listener is
            // set.
            if (msg == null || msg.obj == null
                    || !(msg.obj instanceof HandlerPayload)
                    || listener == null) {
                return;
            }
            HandlerPayload payload = (HandlerPayload) msg.obj;
            switch (msg.what) {
                case 1:
                    listener.onStatusChange((STATUS) payload.payload);
                    break;
                case 2:
                    listener.onSuccess((String) payload.payload);
                    break;
                case 3:
                    listener.onFail((DCErrorCode) payload.payload);
                    break;
                default:
                    break;
            }
        }

        /**
         * Wraps the value in a HandlerPayload and sends it with a 10 ms delay. The what code picks
         * the callback.
         */
        public void postStatus(int status, Object obj) {
            Message msg = obtainMessage();
            msg.what = status;
            msg.obj = new HandlerPayload(obj);
            sendMessageDelayed(msg, 10);
        }

        public class HandlerPayload {
            public HandlerPayload(Object obj) {
                this.payload = obj;
            }

            public Object payload = null;
        }
    }

    private void updateStatus(STATUS s) {
        // The field changes before the listener is told. The uuid guard in onUuidResult therefore
        // sees the new stage even while the notification is still queued.
        status = s;
        if (listener != null) {
            if (useHandler) {
                mainHandler.postStatus(1, s);
            } else {
                listener.onStatusChange(s);
            }
        }
    }

    private void authFailAndDestroy(DCErrorCode errorCode) {
        ALog.d("DeviceAuthBusiness", "authFailAndDestory()," + errorCode.toString());
        if (listener != null) {
            if (useHandler) {
                (mainHandler != null ? mainHandler : new MainThreadHandler()).postStatus(3, errorCode);
            } else {
                listener.onFail(errorCode);
            }
        }
        // Runs after the notification is sent or posted, so the posted message survives the pool
        // shutdown.
        destroy();
    }

    private void authSuccAndDestroy(String token) {
        ALog.d("DeviceAuthBusiness", "authSuccAndDestory()");
        if (listener != null) {
            if (useHandler) {
                // Unlike the failure path, this uses mainHandler as it stands, with no fallback
                // handler.
                mainHandler.postStatus(2, token);
            } else {
                listener.onSuccess(token);
            }
        }
        destroy();
    }

    // 用于区分UDP的消息类型
    public static void dispatchUuid(UdpReceiveTask task, JSONObject obj) {
        // These statics let the receive listener in another package reach the private handlers. An
        // enclosing class may call the private members of its nested classes.
        task.onUuidResult(obj);
    }

    public static void dispatchToken(UdpReceiveTask task, JSONObject obj) {
        task.onTokenResult(obj);
    }

    public static void dispatchBind(UdpReceiveTask task, JSONObject obj) {
        task.onBindResult(obj);
    }

    // 接收UDP数据的线程
    public class UdpReceiveTask implements Runnable {
        /**
         * Exposes the owning business object to code outside this class that only holds the task.
         */
        public final DeviceAuthBusiness outer = DeviceAuthBusiness.this;

        @Override
        public void run() {
            if (udpExecutor != null) {
                // Blocks this pool thread in the receive loop. Each non-empty datagram reaches the
                // listener as a string.
                udpExecutor.recvData(new UdpRecvListener(this));
            }
        }

        private UdpReceiveTask() {
        }

        private void onUuidResult(JSONObject obj) {
            // The device answers each once-per-second request, so later uuid replies are
            // duplicates and are ignored here.
            if (status != STATUS.AcquireUUID) {
                return;
            }
            String uuidTmp = obj.getString("uuid");
            if (!TextUtils.isEmpty(uuidTmp)) {
                uuid = uuidTmp;
                updateStatus(STATUS.RequestToken);
                // Cancelling with interrupt wakes the acquire loop from its sleep, which ends the
                // retransmissions. The 10-second uuid timeout is dropped as well.
                uuidTimeoutFuture.cancel(true);
                acquireFuture.cancel(true);
                requestAuthToken(uuidTmp);
            } else {
                // An empty uuid leaves the stage at AcquireUUID, so a later reply from the
                // still-running request loop can still succeed.
                ALog.d("DeviceAuthBusiness", "getUuidResult(),code=" + obj.getString("code") + ",desc=" + obj.getString("desc"));
            }
        }

        private void onTokenResult(JSONObject obj) {
            // Only code "0" moves the run on; any other code is ignored. Both futures cancelled
            // here must already have been stored through setSendTokenFuture and
            // setWaitResultFuture.
            if ("0".equals(obj.getString("code"))) {
                sendTokenFuture.cancel(true);       // 结束Token的发送
                waitResultFuture.cancel(true);
                updateStatus(STATUS.WaitResult);
                // 开启Check任务
                getThreadPool(DeviceAuthBusiness.this).scheduleWithFixedDelay(new AuthCheckTask(), 0, 2, TimeUnit.SECONDS);
            }
        }

        private void onBindResult(JSONObject obj) {
            // The device gets an ack for every bind result, whatever its code.
            getThreadPool(DeviceAuthBusiness.this).execute(new AckBindTask());
            String code = obj.getString("code");
            // This local uuid is the one in the message and shadows the field, so success reports
            // the uuid the device sent.
            String uuid = obj.getString("uuid");
            if ("0".equals(code)) {
                ALog.d("DeviceAuthBusiness", "success");
                setBindResult(DeviceAuthBusiness.this, uuid);
                forwardSuccess(DeviceAuthBusiness.this, getBindResult(DeviceAuthBusiness.this));
            } else if ("3204".equals(code)) {
                DCErrorCode err = DCErrorCode.SERVER_FAIL();
                err.id = 3204;
                err.extra = obj.toJSONString();
                forwardFail(DeviceAuthBusiness.this, err);
            }
        }
    }

    // 通过UDP向设备发送authToken
    public class SendTokenTask implements Runnable {
        private String authToken = null;

        public SendTokenTask(String token) {
            this.authToken = token;
        }

        @Override
        public void run() {
            if (udpExecutor != null) {
                udpExecutor.sendBindAuthToken(authToken);
            }
        }
    }

    // 向Server查询是否已授权绑定
    private void checkBindingAuthorized() {
        // Both values come from earlier stages. Inside AuthCheckTask, an exception thrown here
        // stops the executor from running later checks.
        if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(uuid)) {
            throw new RuntimeException("isBindingAuthorized,authToken or uuid is empty");
        }
        ALog.d("DeviceAuthBusiness", "isBindingAuthorized()");
        MtopAlinkUcBindingAuthorizedIsRequest checkRequest = new MtopAlinkUcBindingAuthorizedIsRequest();
        checkRequest.setUdid(uuid);
        checkRequest.setAuthToken(authToken);
        // The server's answer goes to BindingCheckCallback, which is given this instance.
        new MTopBusiness(new BindingCheckCallback(this)).request(checkRequest, null);
    }

    // 请求认证token
    private void requestAuthToken(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            throw new RuntimeException("requestAuthToken,uuid is empty");
        }
        ALog.d("DeviceAuthBusiness", "requestAuthToken(),uuid=" + uuid);
        MtopAlinkUcBindingAuthtokenGetRequest request = new MtopAlinkUcBindingAuthtokenGetRequest();
        request.setUdid(uuid);
        // The product model is optional and is sent only when it is non-empty.
        if (!TextUtils.isEmpty(productModel)) {
            request.setProductModel(productModel);
        }
        new MTopBusiness(new TokenRequestCallback(this)).request(request, null);
    }

    // 获取UUID的线程
    class AcquireUuidTask implements Runnable {
        @Override
        public void run() {
            if (udpExecutor != null) {
                // Each run reports AcquireUUID again, then blocks in the one-second request loop
                // until it is interrupted.
                updateStatus(STATUS.AcquireUUID);
                udpExecutor.acquireUUID();
            }
        }

        private AcquireUuidTask() {
        }
    }

    // 主动查询是否绑定成功
    class AuthCheckTask implements Runnable {
        @Override
        public void run() {
            ALog.d("DeviceAuthBusiness", "AuthCheckFinishTask, run()");
            checkBindingAuthorized();
        }

        private AuthCheckTask() {
        }
    }

    // 告诉设备，已收到绑定结果
    class AckBindTask implements Runnable {
        @Override
        public void run() {
            if (udpExecutor != null) {
                // Sends the fixed "0" acknowledgement twice; see ackBindResul.
                udpExecutor.ackBindResul();
            }
        }

        private AckBindTask() {
        }
    }


}
