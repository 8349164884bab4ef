package com.aliyun.alink.page.pageroutor.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 路由表配置
 */
public class BaseRouterBean {

    /**
     * 前缀
     */
    public JSONObject prefix;
    /**
     * 列表配置
     */
    public JSONObject items;
}
