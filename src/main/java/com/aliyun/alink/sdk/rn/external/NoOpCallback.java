/*
 * A Callback whose invoke ignores whatever arguments it receives and returns immediately.
 */
package com.aliyun.alink.sdk.rn.external;

import com.facebook.react.bridge.Callback;

public class NoOpCallback implements Callback {
    @Override
    public void invoke(Object... args) {

    }
}
