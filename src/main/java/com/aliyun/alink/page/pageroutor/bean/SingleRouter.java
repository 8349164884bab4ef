/*
 * Pairs a JSON prefix object with one RouterBean entry.
 */
package com.aliyun.alink.page.pageroutor.bean;

import com.alibaba.fastjson.JSONObject;

public class SingleRouter {
    public JSONObject prefix;
    public RouterBean item;
}
