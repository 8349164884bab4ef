/*
 * Stand-in for the Taobao member SDK (served by no registry). This app signs in with the other
 * sign-in SDK only, so the stand-in holds no Taobao account: its LoginService has no session,
 * auth fails and logout succeeds.
 */
package com.ali.auth.third.core;

import android.content.Context;

import com.ali.auth.third.core.callback.InitResultCallback;
import com.ali.auth.third.core.config.Environment;
import com.ali.auth.third.login.LoginService;

public class MemberSDK {
    static Environment environment = Environment.ONLINE;
    private static final LoginService loginService = new LoginService();

    public static void setEnvironment(Environment environment) {
        MemberSDK.environment = environment;
    }

    public static void init(Context context, InitResultCallback callback) {
        callback.onSuccess();
    }

    public static Object getService(Class<?> clazz) {
        return clazz == LoginService.class ? loginService : null;
    }
}
