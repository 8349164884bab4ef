/*
 * Stand-in for the gateway client library's entry point (the vendor library is served by no
 * registry). It keeps the application context and the session registered by the caller, and
 * builds requests that MtopBuilder sends over HTTP to the gateway URL in the system property
 * GATEWAY_PROPERTY ("mtopsdk.gateway", default DEFAULT_GATEWAY on this machine).
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import mtopsdk.mtop.domain.MtopRequest;

public class Mtop {
    public static final String GATEWAY_PROPERTY = "mtopsdk.gateway";
    public static final String DEFAULT_GATEWAY = "http://127.0.0.1:30080/gw";

    private static Mtop instance;

    Context context;
    volatile String sid;
    volatile String uid;

    private Mtop(Context context) {
        this.context = context;
    }

    public static synchronized Mtop instance(Context context) {
        if (instance == null) {
            instance = new Mtop(context);
        } else if (context != null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    public Mtop registerSessionInfo(String sid, String uid) {
        this.sid = sid;
        this.uid = uid;
        return this;
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(this, request, ttid);
    }

    static String gateway() {
        return System.getProperty(GATEWAY_PROPERTY, DEFAULT_GATEWAY);
    }
}
