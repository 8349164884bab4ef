/*
 * Adapts the OpenAccount SDK to the IAlinkLoginAdaptor contract. The getters ask the SDK for its
 * services and the current session on every call, and return null or false when a service, session
 * or user object is missing. init sets the SDK environment and starts asynchronous initialisation.
 * login, logout and refreshSession pass results to callback adapter classes that are given this
 * instance. logoutAliAuthIfNeed also ends a MemberSDK session when that library is on the
 * classpath.
 */
package com.aliyun.alink.business.account;

import android.content.Context;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.alibaba.sdk.android.openaccount.Environment;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.OpenAccountSessionService;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.linksdk.LoginCallbackAdapter;
import com.aliyun.alink.linksdk.OALoginInitCallback;
import com.aliyun.alink.linksdk.OALoginCallback;
import com.aliyun.alink.linksdk.OALogoutCallback;
import com.aliyun.alink.linksdk.EmptyLoginCallback;
import com.aliyun.alink.linksdk.AliAuthLogoutCallback;

public class OALoginBusiness implements IAlinkLoginAdaptor {
    /**
     * Assigned only by setInitResultCallback; it is public, so code outside this class can read
     * it.
     */
    public IAlinkLoginCallback initCallback;
    @Override
    public String getSessionID() {
        OpenAccountSessionService service = OpenAccountSDK.getService(OpenAccountSessionService.class);
        // The session id is the data field of the wrapper that getSessionId returns; its code
        // field is checked only in refreshSession.
        return service != null ? service.getSessionId().data : null;
    }
    @Override
    public String getUserID() {
        OpenAccountSession session = getSession();
        return session != null ? session.getUserId() : null;
    }
    @Override
    public String getNickName() {

        OpenAccountSession se = getSession();
        // Either a missing session or a session without a user object yields null, so callers must
        // handle null even when logged in.
        return (se != null && se.getUser() != null) ? se.getUser().nick : null;
    }
    @Override
    public String getAvatarUrl() {
        OpenAccountSession se = getSession();
        return (se != null && se.getUser() != null) ? se.getUser().avatarUrl : null;
    }
    @Override
    public boolean isLogin() {
        OpenAccountSession session = getSession();
        return session != null ? session.isLogin() : false;
    }
    @Override
    public void refreshSession(Context context, final int handelType, final IAlinkLoginCallback callback) {
        // The condition short-circuits: refreshSession(true) runs only when the service exists,
        // and getSessionId is checked only after the refresh itself returned 100.
        OpenAccountSessionService service = OpenAccountSDK.getService(OpenAccountSessionService.class);
        // 100: session refreshed successfully
        if (service == null || service.refreshSession(true).code != 100
                || service.getSessionId().code != 100) {
            // Only handelType 1 with a non-null context falls back to the login UI. For example,
            // handelType 0 after a refresh that did not return 100 goes straight to onFailure(-1,
            // ...), and a null callback gets nothing.
            if (handelType == 1 && context != null) {
                OpenAccountUIService uiService = OpenAccountSDK.getService(OpenAccountUIService.class);
                uiService.showLogin(context, new LoginCallbackAdapter(this, callback));
            } else if (callback != null) {
                callback.onFailure(-1, "refresh session failed");
            }
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }
    @Override
    public String getAccountType() {
        return "OA";
    }
    /**
     * Shared by getUserID, getNickName, getAvatarUrl and isLogin, so each of them sees null when
     * the OpenAccountService is not available.
     */
    private OpenAccountSession getSession() {
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
        return accountService != null ? accountService.getSession() : null;
    }

    public void init(final Context context, Environment environment, final IAlinkLoginCallback callback) {
        // The environment is set before asyncInit so that initialisation runs against it; every
        // environment other than ONLINE also turns on SDK debug mode.
        ConfigManager.getInstance().setEnvironment(environment);
        if (environment != Environment.ONLINE) {
            OpenAccountSDK.turnOnDebug();
        }
        // Initialisation is asynchronous, so the adaptor is not usable until OALoginInitCallback
        // reports back.
        OpenAccountSDK.asyncInit(context, new OALoginInitCallback(this, callback));
    }
    @Override
    public void setInitResultCallback(IAlinkLoginCallback callback) {
        this.initCallback = callback;
    }

    @Override
    public void login(Context context, final IAlinkLoginCallback callback) {
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
        // An existing logged-in session reports success at once without showing any UI; otherwise
        // the login screen reports through OALoginCallback.
        if (accountService.getSession().isLogin()) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            OpenAccountUIService uiService = OpenAccountSDK.getService(OpenAccountUIService.class);
            uiService.showLogin(context, new OALoginCallback(this, callback));
        }
    }
    @Override
    public void logout(final Context context, final IAlinkLoginCallback callback) {
        OpenAccountService accountService = OpenAccountSDK.getService(OpenAccountService.class);
        // The logout result reaches the caller only through OALogoutCallback, which is given this
        // instance, the context and the callback.
        accountService.logout(context, new OALogoutCallback(this, context, callback));
    }
    /**
     * If MemberSDK is not on the classpath, or no valid MemberSDK session exists, callback.onSuccess
     * runs right away; otherwise the MemberSDK logout reports to it.
     */
    public final void logoutAliAuthIfNeed(Context context, IAlinkLoginCallback callback) {
        if (callback == null) {
            // With a placeholder callback in place, the branches below can call onSuccess without
            // null checks.
            callback = new EmptyLoginCallback(this);
        }

        Class<?> memberClz = null;
        try {
            // The class is probed by name and ClassNotFoundException leaves memberClz null, so the
            // direct MemberSDK call below runs only when that class is present.
            memberClz = Class.forName("com.ali.auth.third.core.MemberSDK");
        } catch (ClassNotFoundException e) {
        }
        if (null == memberClz) {
            callback.onSuccess();
        } else {
            LoginService loginService = (LoginService)MemberSDK.getService(LoginService.class);
            // A logout is started only for a valid MemberSDK session; a missing service or an
            // invalid session counts as already logged out.
            if (null != loginService && loginService.checkSessionValid()) {
                loginService.logout(new AliAuthLogoutCallback(this, callback));
            } else {
                callback.onSuccess();
            }
        }
    }

}
