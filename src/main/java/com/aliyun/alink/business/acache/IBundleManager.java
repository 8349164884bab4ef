/*
 * Offline resource lookup: by full url or by halfUrl key plus query path, either synchronously as
 * a stream or file path, or asynchronously through a cancellable ticket.
 */
package com.aliyun.alink.business.acache;

import java.io.InputStream;

/**
 * 离线资源包对外的接口
 */
public interface IBundleManager {
    //同步获取资源流
    InputStream get(String halfUrl);
    //同步获取资源流
    InputStream get(String halfUrl, String query);
    //异步获取资源，返回IBundleManagerTicket
    IBundleManagerTicket getAsync(String halfUrl, String query, IResultListener listener);
    //查找相关资源的路径
    String getFilePath(String halfUrl);
    //查找相关资源的路径
    String getFilePath(String halfUrl, String query);

    //异步获取资源流
    IBundleManagerTicket getStreamAsync(String halfUrl, String query, IBundleStreamListener listener);


    String getSDKInfo(String halfUrl, String query, IResultListener listener);

    String getBundleInfo(String pluginId, IResultListener listener);
}
