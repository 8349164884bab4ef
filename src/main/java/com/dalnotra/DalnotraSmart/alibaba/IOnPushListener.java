package com.dalnotra.DalnotraSmart.alibaba;

import com.aliyun.alink.business.downstream.IDownstreamCommandListener;

/**
 * Callback for commands delivered by push; filter is called with the push's method and returns a
 * boolean. Registered through DownStreamBusiness.registerDownstreamCommandListener.
 */
public interface IOnPushListener extends IDownstreamCommandListener {
    /**
     * 收到推送下发的命令
     */
    void onCommand(String json);

    /**
     * 过滤
     *
     * @param method 数据
     */
    boolean filter(String method);

}
