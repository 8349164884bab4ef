/* Stand-in for the Taobao member SDK's environment choice. */
package com.ali.auth.third.core.config;

public enum Environment {
    ONLINE
}
