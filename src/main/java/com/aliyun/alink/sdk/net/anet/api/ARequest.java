/*
 * Base of every request handed to an INet: whether it needs the IoT token, whether it may wait for
 * a login (false: it fails at once when nobody is logged in), whether it
 * was cancelled, and the context a token refresh may need.
 */
package com.aliyun.alink.sdk.net.anet.api;

import android.content.Context;

public class ARequest {
    public boolean needToken = true;
    public boolean needLogin = false;
    public boolean isCanceled = false;
    public Context context;
}
