/*
 * Base64 helpers that use the platform default charset. Encoding strips the newlines that
 * Base64.DEFAULT inserts, so the output is a single line, which matches the NO_WRAP flag used when
 * decoding.
 */
package com.aliyun.alink.business.devicecenter;

import android.util.Base64;

public final class Base64Util {

    /**
     * 编码
     *
     * @param payload
     * @return
     */
    public static String encodeBase64(String payload) {
        String s = Base64.encodeToString(payload.getBytes(), Base64.DEFAULT);
        s = s.replaceAll("\n", "");
        return s;
    }

    public static String decodeBase64(String payload)  {
        byte[] data = Base64.decode(payload.getBytes(), Base64.NO_WRAP);
        return new String(data);
    }
}
