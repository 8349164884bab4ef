package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopResponse;

/**
 * mtop请求监听
 */
public interface MTopListener {
    /**
     * 请求成功时的回调
     *
     * @param request 请求
     * @param response 应答
     */
    void onSuccess(IMTopRequest request, MTopResponse response);

    /**
     * 请求失败时的回调
     *
     * @param request 请求
     * @param response 应答
     */
    void onFailed(IMTopRequest request, MTopResponse response);

    /**
     * 请求回调是否需要在UI线程中
     */
    boolean needUISafety();
}
