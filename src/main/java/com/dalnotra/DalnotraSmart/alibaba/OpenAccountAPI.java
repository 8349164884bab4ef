/*
 * Wraps the login SDK's login and logout flows, and the account SDK's profile and session
 * services, as static calls. A successful login hides the keyboard, opens MainActivity and
 * finishes the calling activity. A successful logout immediately starts login again on the same
 * activity, so logging out sends the user straight back through the login flow. Failures only show
 * a toast with the SDK's message.
 */
package com.dalnotra.DalnotraSmart.alibaba;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;

import java.util.Map;

public class OpenAccountAPI {

    /**
     * 登录 - 提供更方便的 登录方法
     */
    public static void login(final Activity context) {
        AlinkLoginBusiness.getInstance().login(context, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                KeyboardUtils.hideSoftInput(context);

                ToastUtils.showShort("登录成功");
                context.startActivity(new Intent(context, MainActivity.class));
                // Finishing the caller removes it from the back stack, so pressing Back in
                // MainActivity does not return to it.
                context.finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtils.showShort("error: " + errorMsg);
            }
        });
    }

    /**
     * 注销登录 - 提供更方便的 注销登录方法
     */
    public static void logout(final Activity context) {
        AlinkLoginBusiness.getInstance().logout(context, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShort("注销登录成功");
                // The same Activity is passed on to login, so it must still be alive when logout
                // completes. It is finished only after that login succeeds.
                login(context);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ToastUtils.showShort("error: " + errorMessage);
            }
        });
    }

    /**
     * 修改用户资料
     */
    public static void updateProfile(final Activity context, Map<String, Object> params, LoginCallback callback) {
        OpenAccountUIService openAccountService = OpenAccountSDK.getService(OpenAccountUIService.class);
        // The caller's LoginCallback is passed through unchanged, so results reach it directly and
        // not through this class.
        openAccountService.updateProfile(context, params, callback);
    }

    /**
     * 获取 当前登录用户会话
     */
    public static OpenAccountSession getAccountSession() {
        OpenAccountService openAccountService =
                OpenAccountSDK.getService(OpenAccountService.class);

        return openAccountService.getSession();
    }
}
