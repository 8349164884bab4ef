/*
 * Forwards persistent-connection sends and retries to an INet backend, which every path here sets
 * to WSFNet. init first fills the shared static WSFConfigure fields for the current ALinkEnv and
 * then initialises WSFNet, which builds its client from those fields. Because of that, setEnv must
 * run before WSFNet.init.
 */
package com.aliyun.alink.sdk.net.anet.persistentnet;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.wsf.WSFConfigure;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

import java.io.IOException;

public class PersistentNet implements INet {

    private static String TAG = PersistentNet.class.getSimpleName();

    private static String NETPRO_WSF = "WSF";
    private String netpro = NETPRO_WSF;
    INet iNet = null;

    /**
     * Holder idiom: INSTANCE is built only when getInstance first loads this nested class.
     */
    static class SingletonHolder {
        private static final PersistentNet INSTANCE = new PersistentNet();
    }

    public static PersistentNet getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * set the default network protocol component
     *
     * @param protocol name
     */
    public void setDefaultProtocol(String protocol) {
        if (protocol == null) {
            return;
        }
        // Only "WSF" is recognised; any other name is ignored and leaves the current backend as it
        // was.
        if (protocol.equals(NETPRO_WSF)) {
            netpro = NETPRO_WSF;
            iNet = WSFNet.getInstance();
        }
    }

    public String getDefaultProtocol() {
        return netpro;
    }

    public void init(Context context) {
        // Must come first, because WSFNet.init builds its client from the WSFConfigure fields set
        // here.
        setEnv(context, ALinkConfigure.alinkEnv);
        INet anet = getINet();
        if (anet instanceof WSFNet) {
            ((WSFNet) anet).init(context);
        }
    }

    public void setEnv(Context context, ALinkEnv env) {
        if (netpro.equals(NETPRO_WSF)) {
            // Sandbox and Daily use the dev certificate; every other env, Preview included, uses
            // the release one.
            String cacert = WSFConfigure.CACERT_RELEASE;
            if (env == ALinkEnv.Sandbox) {
                cacert = WSFConfigure.CACERT_DEV;
            } else if (env == ALinkEnv.Daily) {
                cacert = WSFConfigure.CACERT_DEV;
            }

            // Only filled when empty, so a host set earlier is kept. For example, Preview with no
            // host set picks HOST_PRE.
            if (TextUtils.isEmpty(WSFConfigure.wsfHostAddress)) {
                if (env == ALinkEnv.Sandbox) {
                    WSFConfigure.wsfHostAddress = WSFConfigure.HOST_SANDBOX;
                } else if (env == ALinkEnv.Daily) {
                    WSFConfigure.wsfHostAddress = WSFConfigure.HOST_DAILY;
                } else if (env == ALinkEnv.Preview) {
                    WSFConfigure.wsfHostAddress = WSFConfigure.HOST_PRE;
                } else {
                    WSFConfigure.wsfHostAddress = WSFConfigure.HOST_ONLINE;
                }
            }

            // Opened only once. If opening fails, the error is just logged and the field stays
            // null, so a later setEnv tries again.
            if (WSFConfigure.wsfCertificationFile == null) {
                try {
                    WSFConfigure.wsfCertificationFile = context.getAssets().open(cacert);
                } catch (IOException e) {
                    ALog.e(TAG, "setCertFile : cannot config cert file：" + e.getMessage());
                }
            }

        }
    }

    public void destroy() {
        INet anet = getINet();
        if (anet instanceof WSFNet) {
            ((WSFNet) anet).destroy();
        }
    }

    @Override
    public AConnect asyncSend(ARequest req, IOnCallListener callback) {
        // Any ARequest that is not a PersistentRequest throws ClassCastException here.
        PersistentRequest request = (PersistentRequest) req;
        return getINet().asyncSend(request, callback);
    }

    @Override
    public void retry(AConnect conn) {
        getINet().retry(conn);
    }

    /**
     * Falls back to WSFNet when no protocol was set, so callers never get null.
     */
    private INet getINet() {
        if (iNet == null) {
            iNet = WSFNet.getInstance();
        }

        return iNet;
    }
}
