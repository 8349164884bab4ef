/*
 * A parsed cloud push, holding its method name, the original JSON text and the device uuids it
 * concerns.
 */
package com.aliyun.alink.linksdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 下行消息包
 */
public class DownstreamMessage {

    // 云端下发的方法名
    public String method = null;

    // 云端下发的JSON原文
    public String rawJson = null;

    // 需要通知的UUID列表
    public List<String> uuids = null;

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Copies the uuid list into a new list, so changing one message's list leaves the other alone;
     * the strings and a null list carry over as they are.
     */
    public DownstreamMessage copy() {
        DownstreamMessage copy = new DownstreamMessage();

        copy.method = method;
        copy.rawJson = rawJson;

        if (null != uuids) {
            copy.uuids = new ArrayList<String>();
            copy.uuids.addAll(uuids);
        }

        return copy;
    }
}
