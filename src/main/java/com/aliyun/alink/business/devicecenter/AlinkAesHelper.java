/*
 * Both encoders use one key, read from a system property when the class loads. Each call builds a
 * new Cipher and encrypts the UTF-8 bytes of the password; the two differ only in cipher mode and
 * in how the bytes are turned into text.
 */
package com.aliyun.alink.business.devicecenter;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 手机热点配网时WIFI密码的加密。设备返回的 security 决定方式：
 * "1" AES/CBC/PKCS5Padding（全零IV）后Base64，"2" AES/ECB/PKCS5Padding 后十六进制。
 * 密钥与设备约定，由系统属性 alink.phoneap.aeskey 设置（16字节）。
 */
class AlinkAesHelper {
    static String pwdKey = System.getProperty("alink.phoneap.aeskey", "");

    private static SecretKeySpec key() {
        byte[] k = pwdKey.getBytes(Charset.forName("UTF-8"));
        // A key that is not exactly 16 UTF-8 bytes is rejected before any cipher is made, so both
        // encoders fail at once with IllegalStateException.
        if (k.length != 16) {
            throw new IllegalStateException("aes key not set");
        }
        return new SecretKeySpec(k, "AES");
    }

    static String encryptPwdType1(String pwd) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(new byte[16]));
        // With PKCS5 padding, a 5-character ASCII password becomes 16 bytes of ciphertext, which
        // Base64 turns into 24 characters.
        byte[] out = cipher.doFinal(pwd.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    static String encryptPwdType2(String pwd) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] out = cipher.doFinal(pwd.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            // Each byte becomes two uppercase hex digits, so 16 bytes give 32 characters; masking
            // to 0..255 prints byte -1 as "FF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
