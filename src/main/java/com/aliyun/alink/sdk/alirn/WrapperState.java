/*
 * Stages a wrapper passes through, from creation to destruction.
 */
package com.aliyun.alink.sdk.alirn;

public enum WrapperState {
    Initialized,
    BaseLoaded,
    BaseRendered,
    BizLoaded,
    BizRendered,
    Destroyed
}
