package com.aliyun.alink.sdk.net.anet.wsf;

import java.io.InputStream;

public final class WSFConfigure {
    public static final String wsfProtocol = "simpletcp";

    public static final String CACERT_DEV = "cacert_dev.pem";
    public static final String CACERT_RELEASE = "cacert_release.pem";

    public static final String HOST_SANDBOX = "wsf.sandbox.example:80";
    public static final String HOST_DAILY = "wsf.daily.example:9999";
    public static final String HOST_PRE = "wsf.pre.example:443";
    public static final String HOST_ONLINE = "wsf.online.example:443";

    public static final String logLevel = "WARN";
    public static final boolean wsfEnableSSL = true;

    /** host:port of the channel server; "wsf.host" overrides this machine's default */
    public static String wsfHostAddress = System.getProperty("wsf.host", "127.0.0.1:30443");
    public static InputStream wsfCertificationFile;
    public static String wsfTempWorkPath;
}
