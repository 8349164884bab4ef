/*
 * Computes lowercase hex digests of files and strings, and checks a file against the digest stored
 * in a BundleEntry. The file hash methods pipe the file through a DigestInputStream, so the digest
 * is updated as a side effect of reading. They then pass the raw digest bytes to bytesToHexString,
 * giving 32 characters for MD5 and 64 for SHA-256. valid chooses which of the two file hashes to
 * compute from the fields the entry has filled in.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.text.TextUtils;

import com.aliyun.alink.business.acache.ocache.bean.BundleEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptTool {

    /**
     * Each byte becomes exactly two hex digits, so the output length is twice the input length;
     * null or empty input gives null. Example: 0x0A gives "a", padded to "0a"; byte -1 gives "ff".
     */
    private String bytesToHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder("");
        String md5 = null;

        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking maps the signed byte into 0..255. Without it, a negative byte such as -1
                // would reach toHexString as "ffffffff".
                int b = 0xFF & bytes[i];
                // 如果是一位的话，补0
                String d = Integer.toHexString(b);
                if (d.length() < 2) {
                    sb.append(0);
                }
                sb.append(d);
            }
            md5 = sb.toString();
        }

        return md5;
    }

    public String hashMD5(File src) throws NoSuchAlgorithmException, IOException{
        String result = null;
        // A null, missing, zero-length or unreadable file skips hashing and returns null, not an
        // empty string.
        if(src != null && src.exists() && src.length() != 0 && src.canRead()){
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream is = null;
            try {
                is = new FileInputStream(src);
                DigestInputStream dis = new DigestInputStream(is, md);
                // The buffer contents are never used. Each read through DigestInputStream feeds
                // those bytes into md, so the empty loop below only drains the file into the
                // digest.
                byte[] bytes = new byte[1024];
                //读取文件，更新摘要信息
                while (dis.read(bytes) > 0) {
                }

                //完成摘要计算
                byte[] resultByteArray = dis.getMessageDigest().digest();
                //将摘要转换为字符串
                result = bytesToHexString(resultByteArray);
            } catch (Exception e){
                // Read failures become an empty string instead of an exception, but close() in
                // finally can still throw IOException to the caller.
                result = "";
            } finally {
                if(is != null){
                    is.close();
                }
            }
        }

        return result;
    }

    /**
     * Same flow and same null or empty-string results as the MD5 file method, using SHA-256.
     */
    public String hashSHA256(File src) throws NoSuchAlgorithmException, IOException{
        String result = null;
        if(src != null && src.exists() && src.length() != 0 && src.canRead()){
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            InputStream is = null;
            try {
                is = new FileInputStream(src);
                DigestInputStream dis = new DigestInputStream(is, md);
                byte[] bytes = new byte[1024];
                //读取文件，更新摘要信息
                while (dis.read(bytes) > 0) {
                }

                //完成摘要计算
                byte[] resultByteArray = dis.getMessageDigest().digest();
                //将摘要转换为字符串
                result = bytesToHexString(resultByteArray);
            } catch (Exception e){
                result = "";
            } finally {
                if(is != null){
                    is.close();
                }
            }
        }

        return result;
    }

    /**
     * bundleEntry must not be null, because its fields are read without a check. Returns true when
     * the computed hash equals the stored one. Any exception from the hash methods yields false.
     */
    public boolean valid(File file, BundleEntry bundleEntry){
        boolean result = false;
        try{
            // SHA-256 takes priority; the md5 field is consulted only when sha256 is null or
            // empty.
            if(!TextUtils.isEmpty(bundleEntry.sha256)){
                result = TextUtils.equals(hashSHA256(file), bundleEntry.sha256);
            } else if(!TextUtils.isEmpty(bundleEntry.md5)){
                result = TextUtils.equals(hashMD5(file), bundleEntry.md5);
            } else {
                result = TextUtils.equals(hashMD5(file), bundleEntry.md5);
            }
        } catch (NoSuchAlgorithmException e){
            result = false;
            e.printStackTrace();
        } catch (IOException e){
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Hashes the UTF-8 bytes of the string with MD5. Null input or a caught exception leaves the
     * result null.
     */
    public String hashMD5(String src){
        String result = null;
        MessageDigest md;
        if(src != null){
            try {
                byte[] bytes = src.getBytes("utf-8");
                md = MessageDigest.getInstance("MD5");
                bytes = md.digest(bytes);
                result = bytesToHexString(bytes);
            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e){
                e.printStackTrace();
            }
        }

        return result;
    }

}
