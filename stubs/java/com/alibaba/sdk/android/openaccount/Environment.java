/* Stand-in for the sign-in SDK's environment choice; the stand-in always uses the server in OpenAccountSDK.SERVER_PROPERTY. */
package com.alibaba.sdk.android.openaccount;

public enum Environment {
    ONLINE
}
