/*
 * Instance wrapper that forwards the network availability check to the static RNUtils method.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.content.Context;

import com.aliyun.alink.sdk.alirn.RNUtils;

public class NetworkTool {

    public boolean isNetworkAvailable(Context context) {
        return RNUtils.isNetworkAvailable(context);
    }
}
