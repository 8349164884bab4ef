/*
 * Contract for sub-routers: claim a URL, then build its `RouterResult`.
 */
package com.aliyun.alink.page.pageroutor;

import com.aliyun.alink.page.pageroutor.bean.RouterResult;

public interface ISubRouter {
    boolean isValidURL(String url);

    RouterResult generateIntent(String url);
}
