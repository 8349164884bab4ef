/* Stand-in for the Taobao member SDK's init callback (served by no registry). */
package com.ali.auth.third.core.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
