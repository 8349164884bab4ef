/*
 * Result channel for one setup run: a raw map of reported values on success, an error code on
 * failure.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.Map;

public interface IConfigCallback {
    void onSuccess(Map data);

    void onFailure(DCErrorCode error);
}
