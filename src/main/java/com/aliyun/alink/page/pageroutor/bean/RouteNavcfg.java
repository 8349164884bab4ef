package com.aliyun.alink.page.pageroutor.bean;

/**
 * 导航栏配置
 */
public class RouteNavcfg {
    //title
    public String title;

    //类型
    public String type;
}
