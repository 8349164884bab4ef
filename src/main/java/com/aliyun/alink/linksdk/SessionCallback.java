/*
 * Told when the network session turns invalid or effective; NO_OP ignores both events.
 */
package com.aliyun.alink.linksdk;

public interface SessionCallback {

    /**
     * 会话无效
     */
     void onSessionInvalid();

    /**
     * 会话有效
     */
     void onSessionEffective();

    SessionCallback NO_OP  = new NoopSessionCallback();
}
