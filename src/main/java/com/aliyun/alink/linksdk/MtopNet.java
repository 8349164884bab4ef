/*
 * Singleton INet that sends TransitoryRequests over the channel held by NetChannelFactory. init
 * stores the Context, applies the configured environment and selects MTOP. That choice installs
 * MtopNetChannel and login auth and configures the MTOP SDK, all of which asyncSend needs, since
 * it uses the factory channel directly. Each send adds session, user and a generated request id to
 * the parameters. The answer comes back through ListenerResponseHandler.
 */
package com.aliyun.alink.linksdk;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.concurrent.atomic.AtomicLong;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

public class MtopNet implements INet {

    private static String          MTOP_TYPE    = "MTOP";

    /**
     * Shared by all callers and threads; supplies the four-digit suffix of request ids.
     */
    private static AtomicLong      requestCounter    = new AtomicLong();

    private Context                context;
    private ALinkEnv               env;
    private String                 netType;


    private static class SingletonHolder {
        private final static MtopNet INSTANCE = new MtopNet();
    }


    public static MtopNet getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void init(Context context) {
        this.context = context;

        // setEnv configures MTOP only once netType is MTOP, so on the first init the configuration
        // happens in setNetType instead.
        setEnv(ALinkConfigure.alinkEnv);
        
        // The default type is applied only while none is set; a later init keeps the type already
        // chosen.
        if (TextUtils.isEmpty(netType)) {
            setNetType(MTOP_TYPE);
        }
    }


    @Override
    public AConnect asyncSend(ARequest request, IOnCallListener listener) {
        if (request == null || listener == null) {
            throw new RuntimeException("parameter is null");
        }
        if (!(request instanceof TransitoryRequest)) {
            throw new RuntimeException("request Must be TransitoryRequest");
        }

        // 1. 构造Connect对象
        AConnect connect = new TransitoryConnect(request, listener);

        TransitoryRequest originRequest = (TransitoryRequest) request;
        RequestParams params = RequestParams.of(originRequest);

        params.setSessionId(AlinkLoginBusiness.getInstance().getSessionID());
        params.setUserId(AlinkLoginBusiness.getInstance().getUserID());

        params.setRequestId(generateRequestId());
        
        ListenerResponseHandler handler = new ListenerResponseHandler(originRequest, listener);

        NetChannelFactory.getChannel().send(NetChannelFactory.getAuth(), params, handler);

        return connect;
    }


    @Override
    public void retry(AConnect connect) {
        asyncSend(connect.getRequest(), connect.getListener());
    }

    /**
     * 生成请求ID：当前时间戳后接4位序号
     */
    private String generateRequestId() {
        // The first call yields 0; once the value reaches 10000 it is reset to
        // 1, so suffixes stay within 0000 to 9999. Example: counter value 7 appends "0007" to the
        // current millisecond time.
        long curReqId;
        do {
            curReqId = requestCounter.get();
        } while (!requestCounter.compareAndSet(curReqId, curReqId >= 10000 ? 2 : curReqId + 1));
        if (curReqId >= 10000){
            curReqId  = 1;
        }
        //产生4位的十进制整数
        String v = String.format("%04d", curReqId);
        String id = System.currentTimeMillis() + v;
        return id;
    }

    public void setEnv(ALinkEnv env) {
        this.env = env;

        if (netType != null && netType.equals(MTOP_TYPE))
            configureMtop();
    }


    private void configureMtop() {
        // Daily maps to TEST and Preview to PREPARE; any other value, null included, stays ONLINE.
        EnvModeEnum envMode = EnvModeEnum.ONLINE;
        if (env == ALinkEnv.Daily) {
            envMode = EnvModeEnum.TEST;
        } else if (env == ALinkEnv.Preview) {
            envMode = EnvModeEnum.PREPARE;
        }
        SDKConfig.getInstance().setGlobalEnvMode(envMode);
        MtopSetting.setAppKeyIndex(0, 2);

        Mtop.instance(context);
    }


    public void setNetType(String netType) {
        // A type other than MTOP leaves the channel unchanged, but login auth is installed in
        // every case.
        if (netType != null && netType.equals(MTOP_TYPE)) {
            this.netType = netType;

            NetChannelFactory.setChannelType(1);

            configureMtop();
        }

        NetChannelFactory.setAuthType(1);
    }


    /**
     * Turns the channel's TransitoryResponse into listener calls: error code 0 means onSuccess,
     * any other code means onFailed with that AError.
     */
    class ListenerResponseHandler implements ResponseCallback {
        IOnCallListener listener;
        TransitoryRequest request;

        private ListenerResponseHandler(TransitoryRequest request, IOnCallListener listener) {
            this.listener = listener;
            this.request = request;
        }

        @Override
        public void onResponse(TransitoryResponse response) {
            if (listener != null) {
                // The original request's invoked context is copied onto the response before either
                // callback runs.
                response.setInvokedContext(request.getInvokedContext());

                if (response.getError().getCode() == 0) {
                    listener.onSuccess(request, response);
                } else {
                    listener.onFailed(request, response.getError());
                }
            }
        }
    }
}
