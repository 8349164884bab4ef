/*
 * Session callback that ignores both events, exposed as SessionCallback.NO_OP.
 */
package com.aliyun.alink.linksdk;

/**
 * An empty session callback.
 */
final class NoopSessionCallback implements SessionCallback {

    @Override
    public void onSessionInvalid() {
    }

    @Override
    public void onSessionEffective() {
    }
}
