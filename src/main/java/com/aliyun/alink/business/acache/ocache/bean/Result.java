/*
 * Generic holder of a code and message, a typed result, and zips and url strings.
 */
package com.aliyun.alink.business.acache.ocache.bean;

public class Result<T> {
    public String code;
    public String message;
    public T result;
    public String zips;
    public String url;
}
