/*
 * Every error state carries progress 0, while the successful steps rise 0, 10, 30, 50, 80, 100.
 */
package com.aliyun.alink.alirn.launch;

/**
 * 页面加载状态，progress 为进度条的值
 */
public enum LoadingStatus {
    Init(0),
    WaitingInstance(10),
    GetPluginIdError(0),
    GetInstanceError(0),
    GetPluginDetailError(0),
    InstanceReady(30),
    LoadingBundle(50),
    DownloadBundleError(0),
    Render(80),
    Done(100);

    public int progress;

    LoadingStatus(int progress) {
        this.progress = progress;
    }
}
