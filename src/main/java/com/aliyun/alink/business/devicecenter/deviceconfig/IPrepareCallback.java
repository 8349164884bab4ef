/*
 * Outcome of the prepare step: success carries nothing, failure carries an error code.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IPrepareCallback {
    void onSuccess();

    void onFailure(DCErrorCode error);
}
