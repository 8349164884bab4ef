package com.dalnotra.DalnotraSmart.alibaba;

/**
 * Callback for commands delivered by push; filter is called with the raw data and returns a
 * boolean.
 */
public interface IOnPushListener {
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
