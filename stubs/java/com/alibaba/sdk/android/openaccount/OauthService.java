/* Stand-in for the sign-in SDK's OAuth service: its logout closes the local session only. */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;

public class OauthService {

    public void logout(Context context, final LogoutCallback callback) {
        OpenAccountSDK.session().close();
        OpenAccountSDK.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
