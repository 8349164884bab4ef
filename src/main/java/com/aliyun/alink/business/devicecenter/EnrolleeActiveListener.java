/*
 * Handles the result of the activation request that LoopEnrolleeBiz sends for TOBEACTIVE or
 * ACTIVEFAILURE. Success arms the ACTIVING timeout and starts the status poll. Failure turns the
 * response into a DCErrorCode and hands it to failHandle(), which stops both timers and posts the
 * error.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

class EnrolleeActiveListener implements MTopBusiness.IListener {

	final LoopEnrolleeBiz biz;
	EnrolleeActiveListener(LoopEnrolleeBiz bz) {
		biz = bz;
	}
	
	@Override
	public void onSuccess(IMTopRequest request, MTopResponse response) {
		ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(),TOBEACTIVE/ACTIVEFAILURE, req active,succ");
		// With no positive ACTIVING timeout configured this is 0, and the timer fires at once.
		int timeout = biz.getStatusTimeout(DeviceEnrolleeStatus.ACTIVING);
		//setup timeout timer
		biz.setupTimeoutTimer(timeout);
		//start polling
		biz.startStatePoll();
	}

	@Override
	public void onFailed(IMTopRequest request, MTopResponse response) {
		ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(),TOBEACTIVE/ACTIVEFAILURE, req active,fail");
		DCErrorCode error = DCErrorCode.parseMtopRsp(response);
		error.desc = "loopState(),TOBEACTIVE/ACTIVEFAILURE, req active,onFailed";
		biz.failHandle(error);
	}

	@Override
	public boolean needUISafety() {
		return false;
	}

}
