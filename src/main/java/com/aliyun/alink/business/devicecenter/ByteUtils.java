/*
 * Turns a hex string into bytes, two characters per byte.
 */
package com.aliyun.alink.business.devicecenter;

// 十六进制字符串与字节的转换
class ByteUtils {

    static byte[] decode(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex length error");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // "0aFF" gives {0x0A, (byte) 0xFF}; a pair that is not hex throws
            // NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
