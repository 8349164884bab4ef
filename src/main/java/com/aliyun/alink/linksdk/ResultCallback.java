/*
 * Single-method callback that hands one DownstreamMessage to its receiver.
 */
package com.aliyun.alink.linksdk;

public interface ResultCallback {

    void onResult(DownstreamMessage message);
}
