/*
 * Keeps one WSF service client and a two-thread executor. Each PersistentRequest is sent by
 * wrapping it in a WsfConnect and queuing a SendTask that hands it to WsfConnectExecutor. init
 * must run before any send, since only init creates the executor and the client. destroy sets a
 * one-way flag that blocks later init, send and retry calls. The listener classes registered on
 * the client turn downstream commands, disconnects, session changes and login prompts into
 * EventDispatcher broadcasts.
 */
package com.aliyun.alink.sdk.net.anet.wsf;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wsf.client.android.DefaultAliServiceClientConfig;
import com.alibaba.wsf.client.android.IAliServiceClient;
import com.alibaba.wsf.client.android.IDisconnectCommandListener;
import com.alibaba.wsf.client.android.IDownstreamCommandListener;
import com.alibaba.wsf.client.android.ILoginListener;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.factory.AliServiceClientFactory;
import com.alibaba.wsf.client.android.marshaller.JsonMarshaller;
import com.aliyun.alink.linksdk.WsfConnect;
import com.aliyun.alink.linksdk.WsfConnectExecutor;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class WSFNet implements INet {
    /**
     * One-way flag: once true, init silently does nothing, asyncSend and retry only log, and the
     * singleton cannot be revived.
     */
    private boolean destroyed = false;
    private IAliServiceClient client = null;
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * Built eagerly at class load; the private constructor makes this the only instance.
     */
    private static WSFNet instance = new WSFNet();

    private WSFNet() {
    }

    public static WSFNet getInstance() {
        return instance;
    }

    /**
     * creates the WSF client and the send executor once, unless already destroyed; a later call
     * keeps the ones it made
     */
    public void init(Context context) {
        if (!destroyed) {
            // Set before createClient, which passes this path to the client config; a value set
            // earlier is kept.
            if (TextUtils.isEmpty(WSFConfigure.wsfTempWorkPath)) {
                WSFConfigure.wsfTempWorkPath = context.getFilesDir().getPath() + "/temp";
            }
            if (client == null) {
                client = this.createClient();
            }
            // At most two SendTasks run at once; any others wait in the queue.
            if (executor == null) {
                executor = new ScheduledThreadPoolExecutor(2);
            }
        }
    }

    /**
     * marks this instance destroyed and shuts down the send executor
     */
    public void destroy() {
        if (!destroyed) {
            destroyed = true;

            if (null != executor) {
                // shutdown lets SendTasks already queued finish but refuses new ones.
                executor.shutdown();
            }
        }
    }

    /**
     * low level async send with the final result passed to the callback.
     *
     * @param input    request instance
     * @param listener callback instance
     * @return return a connect instance
     */
    @Override
    public WsfConnect asyncSend(ARequest input, IOnCallListener listener) {
        // Stays null for a destroyed instance or for a null or non-PersistentRequest input, so
        // callers must check the result.
        WsfConnect connect = null;

        if (destroyed) {
            ALog.e("WSFNet", "asyncSend(): WSFNet.destroy() had been invoked");
        } else if (null == input || !(input instanceof PersistentRequest)) {
            ALog.e("WSFNet", "asyncSend():  bad parameter");
        } else {
            PersistentRequest request = (PersistentRequest) input;
            ALog.d("WSFNet", "asyncSend(): request: " + request.payloadObj);
            connect = new WsfConnect(request, listener);
            // The send runs later on an executor thread, so the connect is returned before any
            // result exists.
            executor.execute(new SendTask(connect));
        }

        return connect;
    }

    @Override
    public void retry(AConnect connect) {
        if (destroyed) {
            ALog.e("WSFNet", "retry(): WSFNet.destroy() had been invoked");
        } else {
            // The checks run in this order: null connect or request, then the type, then a null
            // payload. Each one logs and returns without sending.
            if (null == connect || null == connect.getRequest()) {
                ALog.e("WSFNet", "retry(): bad parameter: NULL");
            } else if (!(connect instanceof WsfConnect)) {
                ALog.e("WSFNet", "retry(): bad parameter: only support WSFConnect");
            } else {
                PersistentRequest request = (PersistentRequest) connect.getRequest();
                if (request.payloadObj == null) {
                    ALog.e("WSFNet", "retry(): bad parameter: NULL");
                } else {
                    // force is false, so only a connect whose status is completed is sent again;
                    // one that is still waiting is left alone.
                    this.resend((WsfConnect) connect, false);
                }
            }
        }
    }

    public IAliServiceClient getClient() {
        return client;
    }

    /**
     * Chooses by status. waitingToSend and waitingToComplete are re-queued only when force is
     * true, completed is always re-queued, and any other status is ignored. For example, resend(c,
     * false) with c waiting to complete does nothing, while resend(c, true) queues a new SendTask
     * for it.
     */
    public void resend(WsfConnect connect, boolean force) {
        switch (connect.getStatus()) {
            case waitingToSend:
            case waitingToComplete:
                if (!force) {
                    break;
                }
                // forced: fall through and send again
            case completed:
                executor.execute(new SendTask(connect));
                break;
            default:
                break;
        }
    }

    private IAliServiceClient createClient() {
        // Every setting comes from WSFConfigure, so the host, certificate and temp path must be
        // filled before init calls this.
        DefaultAliServiceClientConfig config = new DefaultAliServiceClientConfig();

        config.setLogLevel(WSFConfigure.logLevel);
        config.setProtocol(WSFConfigure.wsfProtocol);
        config.setHost(WSFConfigure.wsfHostAddress);
        config.setTempWorkPath(WSFConfigure.wsfTempWorkPath);

        config.enableSSL(WSFConfigure.wsfEnableSSL);
        config.setCertFileStream(WSFConfigure.wsfCertificationFile);

        config.setMarshaller(JsonMarshaller.getInstance());
        // The four listeners below turn client callbacks into EventDispatcher broadcasts.
        config.setPushCommandListener(new DownstreamListener());
        config.setDisconnectCommandListener(new DisconnectListener());
        config.setSessionStateListener(new SessionListener());
        config.setLoginListener(new LoginListener());

        return AliServiceClientFactory.createAliServiceClient(config);
    }

    class DownstreamListener implements IDownstreamCommandListener {
        private DownstreamListener() {
        }

        @Override
        public Class<String> getDownstreamCommandType() {
            // Tells the client to deliver commands as String, which is why onCommand casts without
            // checking.
            return String.class;
        }

        @Override
        public Object onCommand(Object downstreamCommand) {
            return this.dispatchCommand((String) downstreamCommand);
        }

        public Object dispatchCommand(String content) {
            ALog.d("WSFNet_Downstream", "onCommand(): " + content);
            // downstream command event
            EventDispatcher.getInstance().BroadcastMessage(3, content);
            // Hands the same text it broadcast back to the client.
            return content;
        }
    }

    class DisconnectListener implements IDisconnectCommandListener {
        private DisconnectListener() {
        }

        @Override
        public void onDisconnectCommand() {
            // disconnected event
            EventDispatcher.getInstance().BroadcastMessage(2, "");
        }
    }

    class SessionListener implements ISessionStateListener {
        private SessionListener() {
        }

        @Override
        public void onSessionEffective() {
            // session effective event
            EventDispatcher.getInstance().BroadcastMessage(5, "");
        }

        @Override
        public void onSessionInvalid() {
            // session invalid event
            EventDispatcher.getInstance().BroadcastMessage(6, "");
        }
    }

    class LoginListener implements ILoginListener {
        private LoginListener() {
        }

        @Override
        public void needDoLogin() {
            ALog.d("WSFNet", "needDoLogin");
            // login required event
            EventDispatcher.getInstance().BroadcastMessage(4, "");
        }
    }

    /**
     * Static, so it holds no link to WSFNet; it only carries the connect over to an executor
     * thread.
     */
    static class SendTask implements Runnable {
        private WsfConnect connect = null;

        public SendTask(final WsfConnect connect) {
            // Logs the payload, or NULL when the connect or its request is missing, without
            // failing.
            ALog.d("WSFNet", "SendTask(): request: " + (null != connect && null != connect.getRequest() ? ((PersistentRequest) connect.getRequest()).payloadObj : "NULL"));
            this.connect = connect;
        }

        @Override
        public void run() {
            ALog.d("WSFNet", "SendTask::run(): request: " + (null != connect && null != connect.getRequest() ? ((PersistentRequest) connect.getRequest()).payloadObj : "NULL"));

            // A fresh WsfConnectExecutor is created for every send.
            new WsfConnectExecutor().asyncSend(connect);
        }
    }
}
