/*
 * Handles the delete request sent once the device is ACTIVED or FINISHED. Success and failure both
 * post EVENT_SUCCESS with biz.uuid, which is read when the response arrives and stays null if no
 * ACTIVED push carried a uuid.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.linksdk.tools.ALog;

class EnrolleeFinishListener implements MTopBusiness.IListener {

	final LoopEnrolleeBiz biz;
	EnrolleeFinishListener(LoopEnrolleeBiz bz) {
		biz = bz;
	}

	@Override
	public void onSuccess(IMTopRequest request, MTopResponse response) {
		ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), ACTIVED/FINISHED,req del,succ");
		biz.eventHandler.sendEvent(LoopEnrolleeBiz.EVENT_SUCCESS, biz.uuid);
	}

	@Override
	public void onFailed(IMTopRequest request, MTopResponse response) {
		ALog.d("AlinkDC_LoopEnrolleeBiz", "loopState(), ACTIVED/FINISHED,req del,fail");
		biz.eventHandler.sendEvent(LoopEnrolleeBiz.EVENT_SUCCESS, biz.uuid);
	}

	@Override
	public boolean needUISafety() {
		return false;
	}

}
