/*
 * A RouterResultCallback that ignores both results, shared as RouterResultCallback.NO_OP.
 */
package com.aliyun.alink.business.devicecenter;

import java.util.Map;

final class NoOpCallback implements RouterResultCallback {

    @Override
    public void onSuccess(Map map) {

    }

    @Override
    public void onFailure(Map map) {

    }
}
