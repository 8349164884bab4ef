/*
 * Static holder of the one active NetChannel and AuthInfo; setChannelType and setAuthType replace
 * them, and the getters return null until those have run.
 */
package com.aliyun.alink.linksdk;

public class NetChannelFactory {

    private static int                     channelType;
    private static int                     authType;

    private static NetChannel              channel;
    private static AuthInfo                auth;

    public static NetChannel getChannel() {
        return channel;
    }

    public static AuthInfo getAuth() {
        return auth;
    }


    // 1: MTOP, 2: 空实现
    public static void setChannelType(int channelType) {
        NetChannelFactory.channelType = channelType;

        // Any other type number is stored, but the previous channel stays in place.
        if(1 == NetChannelFactory.channelType) {
            channel = new MtopNetChannel();

        } else if (2 == NetChannelFactory.channelType) {
            channel = new NoopNetChannel();
        }
    }

    // 1: 登录
    public static void setAuthType(int authType) {
        NetChannelFactory.authType = authType;

        // Only type 1 creates an AuthInfo; other values keep the current one.
        if (1 == NetChannelFactory.authType) {
            auth = new LoginAuthInfo();
        }
    }
}
