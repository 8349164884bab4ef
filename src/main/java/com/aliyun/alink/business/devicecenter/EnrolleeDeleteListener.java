/*
 * Handles the delete request sent after ONLINEFAILURE. Both outcomes post the same EVENT_FAIL with
 * ENROLLEE_ONLINEFAILURE, so the delete result never changes what the callback sees. No timers are
 * touched here; the status-change path cancels them before it calls loopState().
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

class EnrolleeDeleteListener implements MTopBusiness.IListener {

	final LoopEnrolleeBiz biz;
	EnrolleeDeleteListener(LoopEnrolleeBiz bz) {
		biz = bz;
	}

	@Override
	public void onSuccess(IMTopRequest request, MTopResponse response) {
		ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), ONLINEFAILURE,req del,succ");
		biz.eventHandler.sendEvent(LoopEnrolleeBiz.EVENT_FAIL, DCErrorCode.ENROLLEE_ONLINEFAILURE());
	}

	@Override
	public void onFailed(IMTopRequest request, MTopResponse response) {
		ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), ONLINEFAILURE,req del,fail");
		biz.eventHandler.sendEvent(LoopEnrolleeBiz.EVENT_FAIL, DCErrorCode.ENROLLEE_ONLINEFAILURE());
	}

	@Override
	public boolean needUISafety() {
		return false;
	}

}
