/*
 * Runnable that hands a prepared AError to the owning WsfConnect's listener. WsfConnect posts it
 * to the UI thread when a reply carries a non-success code.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AError;

class WsfFailureTask implements Runnable {
    final WsfConnect owner;
    final AError error;

    WsfFailureTask(WsfConnect owner, AError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.listener.onFailed(owner.request, error);
    }
}
