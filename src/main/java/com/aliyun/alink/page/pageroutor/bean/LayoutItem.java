/*
 * Immutable triple of layout name, layout version and page URL, fixed at construction.
 */
package com.aliyun.alink.page.pageroutor.bean;

public class LayoutItem {
    public final String layout;
    public final String layoutVersion;
    //跳转地址
    public final String pageUrl;

    public LayoutItem(String layout, String layoutVersion, String pageUrl) {
        this.layout = layout;
        this.layoutVersion = layoutVersion;
        this.pageUrl = pageUrl;
    }
}
