/*
 * Rebuilds DeviceEnrolleeData from a Parcel for Android's Parcelable mechanism; both interface
 * methods hand off to typed helpers that build DeviceEnrolleeData objects and arrays.
 */
package com.aliyun.alink.business.devicecenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeData;
import com.aliyun.alink.business.devicecenter.deviceenrollee.DeviceEnrolleeStatus;

public final class DeviceEnrolleeDataCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel t) {
		return createEnrollee(t);
	}

	@Override
	public Object[] newArray(int size) {
		return newEnrolleeArray(size);
	}

	/**
	 * Fields are read in a fixed order, which must match the order they were written in, or every
	 * later field is misread.
	 */
	public DeviceEnrolleeData createEnrollee(Parcel t) {
		DeviceEnrolleeData eData = new DeviceEnrolleeData();
		eData.id = t.readString();
		eData.mac = t.readString();
		eData.sn = t.readString();
		eData.model = t.readString();
		eData.statusStartTime = t.readLong();
		eData.productName = t.readString();
		eData.productIcon = t.readString();
		eData.category = t.readString();
		String status = t.readString();
		// An empty status leaves status unset; a name that is not a DeviceEnrolleeStatus constant
		// makes valueOf throw.
		if (!TextUtils.isEmpty(status)) {
			eData.status = DeviceEnrolleeStatus.valueOf(status);
		}

		String extro = t.readString();
		if (!TextUtils.isEmpty(extro)) {
			eData.statusExtra = JSONObject.parseObject(extro);
		}
		// The flag travels as an int: 1 means true, any other value false.
		eData.isEnrolleeAddFromApp = t.readInt() == 1;

		return eData;
	}

	public DeviceEnrolleeData[] newEnrolleeArray(int size) {
		return new DeviceEnrolleeData[size];
	}

}
