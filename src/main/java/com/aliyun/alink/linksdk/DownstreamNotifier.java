/*
 * Runnable that passes a downstream message payload to invokeDownstreamListener on the owning
 * DeviceBusiness, so the delivery can be posted as a task.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.downstream.DeviceBusiness;

public class DownstreamNotifier implements Runnable {
    final DeviceBusiness.MessageHandlerCallback owner;
    final String payload;

    public DownstreamNotifier(DeviceBusiness.MessageHandlerCallback owner, String payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        owner.business.invokeDownstreamListener(this.payload);
    }
}
