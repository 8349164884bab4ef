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
    void onCommand(String songGB2312);

    /**
     * 过滤
     *
     * @param iData 数据
     */
    boolean filter(String iData);

}
