/*
 * Disconnect callback whose handler does nothing, exposed as DisconnectCallback.NO_OP.
 */
package com.aliyun.alink.linksdk;

/**
 * An empty disconnect callback.
 */
final class NoopDisconnectCallback implements DisconnectCallback {

    @Override
    public void onDisconnect() {
        // nothing here
    }
}
