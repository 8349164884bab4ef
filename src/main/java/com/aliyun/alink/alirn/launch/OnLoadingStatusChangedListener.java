/*
 * Callback that receives each loading status together with a progress value.
 */
package com.aliyun.alink.alirn.launch;

public interface OnLoadingStatusChangedListener {
    void onLoadingStatusChanged(LoadingStatus status, int progress);
}
