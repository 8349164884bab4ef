/*
 * Sends a login-check RPC carrying an optional token in the background and turns the reply into a
 * stored session. asyncExecute runs requestLoginCheck, and the converted Result flows through
 * onPostExecute into handleLoginResult. On failure it shows a toast. On success it updates the
 * session manager, notifies the shared login callback, and closes a LoginActivity host without a
 * callback. Exceptions raised while the task runs lead to a system error toast posted as a UI
 * task.
 */
package com.alibaba.sdk.android.openaccount.ui.logincheck;

import android.app.Activity;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.LoginResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.ui.callback.CallbackHolder;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.alibaba.sdk.android.pluto.annotation.Autowired;

import java.util.HashMap;
import java.util.Map;

public class LoginCheckTask extends TaskWithDialog {

    private String token;

    @Autowired
    private SessionManagerService sessionManager;

    public LoginCheckTask(Activity context, String token){
        super(context);
        this.token = token;
    }

    protected LoginCallback getLoginCallback() {
        return CallbackHolder.loginCallback;
    }

    @Override
    protected Object asyncExecute(Object[] args) {
        // requestLoginCheck ignores these args, so only the token given to the constructor shapes
        // the request.
        return requestLoginCheck((Void[])args);
    }

    @Override
    protected void onPostExecute(Object object) {
        handleLoginResult((Result<LoginResult>) object);
    }

    @Override
    protected void doWhenException(Throwable e) {
        executorService.postUITask(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showSystemError(context);
            }
        });
    }

    protected Result<LoginResult> requestLoginCheck(Void... params) {
        Map<String, Object> request = new HashMap<String, Object>();
        // A null token leaves the request map empty rather than adding a null entry.
        if (token != null) {
            request.put("token", token);
        }
        // The raw RPC reply is converted into a Result<LoginResult> for handleLoginResult.
        return OpenAccountUtils.toLoginResult(RpcUtils.pureInvokeWithRiskControlInfo("loginCheckRequest", request, "loginafterdoublecheck"));
    }

    protected void handleLoginResult(Result<LoginResult> result) {
        // The parent's post-execute runs first, so it happens even for null or failed results.
        super.onPostExecute(result);
        try {
            if (result == null) {
                ToastUtils.showSystemError(context);
            } else {
                // The success flag alone is not enough: missing data or a missing
                // loginSuccessResult also counts as failure.
                if (!result.isSuccess()
                        || (result.data == null || result.data.loginSuccessResult == null)) {
                    if (result.message != null && result.message.length() > 0) {
                        ToastUtils.showError(context, result.message, result.code);
                    } else {
                        ToastUtils.showSystemError(context);
                    }
                    return;
                }

                SessionData session = OpenAccountUtils.createSessionDataFromLoginSuccessResult(result.data.loginSuccessResult);
                // A missing scenario defaults to 1 before the session is stored.
                if (session.scenario == null) {
                    session.scenario = 1;
                }
                sessionManager.updateSession(session);
                LoginCallback callback = getLoginCallback();
                if (callback != null) {
                    // The callback gets the session read back from the manager after the update,
                    // not the local object.
                    callback.onSuccess(sessionManager.getSession());
                }
                if (context instanceof LoginActivity) {
                    ((LoginActivity) context).finishWithoutCallback();
                }
            }
        } catch (Throwable t) {
            // Any error here, including one from the callback, is logged and shown as a system
            // error instead of propagating.
            Log.e("TaskWithToastMessage", "after post execute error", t);
            ToastUtils.showSystemError(context);
        }
    }
}
