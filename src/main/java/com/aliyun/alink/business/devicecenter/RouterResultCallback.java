package com.aliyun.alink.business.devicecenter;

import java.util.Map;

public interface RouterResultCallback {

    void onSuccess(Map map);

    void onFailure(Map map);


    /**
     * Shared callback that ignores both results, for use where no result handling is wanted.
     */
    RouterResultCallback NO_OP = new NoOpCallback();
}
