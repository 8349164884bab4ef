/*
 * Runs once when LoopEnrolleeBiz's timeout timer fires and only logs; it neither stops the poll
 * nor reports a failure.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

	final LoopEnrolleeBiz biz;
	TimeoutTask(LoopEnrolleeBiz bz) {
		biz = bz;
	}
	@Override
	public void run() {

		ALog.d("AlinkDC_LoopEnrolleeBiz", "setupTimeoutTimer(),timeout!");

	}

}
