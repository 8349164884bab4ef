/*
 * Handles the result of the add request sent in the START state. Success arms the ONLINING
 * timeout, then starts the status poll. Failure posts the parsed error through failHandle().
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

class EnrolleeAddListener implements MTopBusiness.IListener {

	final LoopEnrolleeBiz biz;
	EnrolleeAddListener(LoopEnrolleeBiz bz) {
		biz = bz;
	}

	@Override
	public void onSuccess(IMTopRequest request, MTopResponse response) {
		ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(),Start, req add,succ");
		int timeout = biz.getStatusTimeout(DeviceEnrolleeStatus.ONLINING);
		//setup timeout timer
		biz.setupTimeoutTimer(timeout);
		//start polling
		biz.startStatePoll();
	}

	@Override
	public void onFailed(IMTopRequest request, MTopResponse response) {
		ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(),Start, req add,fail");
		DCErrorCode error = DCErrorCode.parseMtopRsp(response);
		// Any desc set by parseMtopRsp is replaced by this fixed text before it reaches onFail.
		error.desc = "loopState(),Start, req add,onFailed";
		biz.failHandle(error);
	}

	@Override
	public boolean needUISafety() {
		return false;
	}

}
