/*
 * Runs on LoopEnrolleeBiz's poll timer, at once and then every 5 s, asking for the device status
 * by model, mac and sn. It reads biz.data on each run, so it follows replacements, and it passes a
 * null listener, so nothing here handles the reply.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeBusiness;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.TimerTask;

class StatusPollTask extends TimerTask {

    final LoopEnrolleeBiz biz;

    StatusPollTask(LoopEnrolleeBiz bz) {
        biz = bz;
    }

    @Override
    public void run() {

        ALog.d("AlinkDC_LoopEnrolleeBiz", "curDeviceStatePoll(), req");
        DeviceEnrolleeBusiness.getInstance().reqEnrolleeStatusGet(
                biz.data.model,
                biz.data.mac,
                biz.data.sn,
                null);

    }

}
