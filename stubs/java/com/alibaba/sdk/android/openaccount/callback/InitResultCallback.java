/* Stand-in for the sign-in SDK's init callback (the vendor SDK is served by no registry). */
package com.alibaba.sdk.android.openaccount.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
