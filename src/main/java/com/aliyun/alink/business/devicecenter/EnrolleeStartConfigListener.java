/*
 * Handles the enrollee list request that start() makes when no status config is loaded. Success
 * continues with loopState() for the current data.status. Failure posts the parsed error straight
 * as EVENT_FAIL instead of going through failHandle(), since start() arms no timer.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

class EnrolleeStartConfigListener implements MTopBusiness.IListener {

    final LoopEnrolleeBiz biz;

    EnrolleeStartConfigListener(LoopEnrolleeBiz bz) {
        biz = bz;
    }

    @Override
    public void onSuccess(IMTopRequest request, MTopResponse response) {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "start(), req config succ");
        biz.loopState();
    }

    @Override
    public void onFailed(IMTopRequest request, MTopResponse response) {
        ALog.d("AlinkDC_LoopEnrolleeBiz", "start(), req config fail");
        DCErrorCode error = DCErrorCode.parseMtopRsp(response);
        biz.eventHandler.sendEvent(LoopEnrolleeBiz.EVENT_FAIL, error);
    }

    @Override
    public boolean needUISafety() {
        return false;
    }

}
