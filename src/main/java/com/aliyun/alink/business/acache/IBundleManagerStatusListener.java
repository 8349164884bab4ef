/*
 * Callback for ticket status transitions and download progress.
 */
package com.aliyun.alink.business.acache;

public interface IBundleManagerStatusListener {
    public void onStatusChanged(int oldStatus, int currentStatus);

    public void onDownloadProgress(int totalLength, int download);
}
