/*
 * Runnable that carries a device-list update from DeviceBusiness.MessageHandlerCallback to
 * invokeDeviceListListener on its business, so the call can run later as a task.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.downstream.DeviceBusiness;

import java.util.List;

public class DeviceListNotifier implements Runnable {
    final DeviceBusiness.MessageHandlerCallback owner;
    final int type;
    final boolean flagOne;
    final boolean flagTwo;
    /**
     * A raw List whose element type is not checked here. The same list reference is passed on when
     * the task runs.
     */
    final List deviceList;

    public DeviceListNotifier(DeviceBusiness.MessageHandlerCallback owner, int type, boolean flagOne, boolean flagTwo, List deviceList) {
        this.owner = owner;
        this.type = type;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.deviceList = deviceList;
    }

    @Override
    public void run() {
        // Arguments are passed in constructor order, with flagOne and flagTwo unchanged.
        owner.business.invokeDeviceListListener(this.type, this.flagOne, this.flagTwo, this.deviceList);
    }
}
