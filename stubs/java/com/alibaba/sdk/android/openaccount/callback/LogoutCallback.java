/* Stand-in for the sign-in SDK's logout callback. */
package com.alibaba.sdk.android.openaccount.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
