/*
 * Pluggable sink that takes LogUtil's debug and error messages in place of Android's log.
 */
package com.aliyun.alink.sdk.alirn;

public interface LogDelegate {

    void debug(String tag, String log);

    void error(String tag, String log);
}
