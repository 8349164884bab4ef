/*
 * Mutable route entry holding URI, type, prefix and rule index. The four-argument constructor
 * leaves config and navcfg null.
 */
package com.aliyun.alink.page.pageroutor.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * router item
 */
public class RouterBean {
    /**
     * uri
     */
    public String uri;
    /**
     * 类型
     */
    public String type;
    /**
     * 前缀
     */
    public String prefix;
    /**
     * 规则下标
     */
    public int pt;
    /**
     * 配置信息
     */
    public JSONObject config;

    public RouteNavcfg navcfg; //路由配置title

    public RouterBean(String uri, String type, String prefix, int pt) {
        this.uri = uri;
        this.type = type;
        this.prefix = prefix;
        this.pt = pt;
    }

    /**
     * Leaves every field at its default: null, and 0 for pt.
     */
    public RouterBean() {
    }
}
