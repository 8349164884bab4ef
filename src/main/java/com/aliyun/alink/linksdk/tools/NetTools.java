package com.aliyun.alink.linksdk.tools;

import android.content.Context;

import com.aliyun.alink.sdk.alirn.RNUtils;

public class NetTools {
    public static boolean isAvailable(Context context) {
        return RNUtils.isNetworkAvailable(context);
    }
}
