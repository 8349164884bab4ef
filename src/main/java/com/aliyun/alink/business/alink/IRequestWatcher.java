package com.aliyun.alink.business.alink;

/**
 * 对请求实现拦截处理, 可以做参数注入等操作, 如注入appid等
 */
public interface IRequestWatcher {
    void onRequest(ALinkRequest request);
}
