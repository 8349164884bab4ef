package com.aliyun.alink.page.pageroutor.bean;

/**
 * Config and type here are plain strings, while RouterBean holds config as a parsed JSONObject.
 */
public class ModelBean {
    //配置信息
    public String config;
    //类型
    public String type;
    //uri
    public String uri;
    //前缀配置下标
    public int pt;
}
