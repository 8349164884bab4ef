/*
 * Adapts the MemberSDK LoginService to the IAlinkLoginAdaptor contract. Each getter fetches
 * LoginService from MemberSDK and reads one field of the current Session, returning null when
 * there is no session. Login state comes from checkSessionValid and not from whether a session
 * exists. login runs the service's auth flow, while init, login and logout pass results to
 * callback classes that are given this instance.
 */
package com.aliyun.alink.business.account;

import android.content.Context;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.config.Environment;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.linksdk.TaobaoInitCallback;
import com.aliyun.alink.linksdk.TaobaoLoginCallback;
import com.aliyun.alink.linksdk.TaobaoLogoutCallback;

public class TaobaoLoginBusiness implements IAlinkLoginAdaptor {
    public IAlinkLoginCallback initCallback;

    @Override
    public String getSessionID() {
        LoginService service = (LoginService)MemberSDK.getService(LoginService.class);
        Session session = service.getSession();
        // The session id is the session's openSid, and the user id below is its openId.
        return session != null ? session.openSid : null;
    }
    @Override
    public String getUserID() {
        LoginService service = (LoginService)MemberSDK.getService(LoginService.class);
        Session session = service.getSession();
        return session != null ? session.openId : null;
    }
    @Override
    public String getNickName() {
        LoginService service = (LoginService)MemberSDK.getService(LoginService.class);
        Session session = service.getSession();
        return session != null ? session.nick : null;
    }
    @Override
    public String getAvatarUrl() {
        LoginService service = (LoginService)MemberSDK.getService(LoginService.class);
        Session session = service.getSession();
        return session != null ? session.avatarUrl : null;
    }
    @Override
    public boolean isLogin() {
        LoginService service = (LoginService)MemberSDK.getService(LoginService.class);
        boolean result = service.checkSessionValid();
        return result;
    }
    @Override
    public void refreshSession(Context context, final int handelType, final IAlinkLoginCallback callback) {
        LoginService service = (LoginService)MemberSDK.getService(LoginService.class);
        // An invalid session starts the full auth flow with the caller's callback; a valid one
        // reports success immediately without contacting the service.
        if (!service.checkSessionValid()) {
            this.login(context, callback);
        } else {
            callback.onSuccess();
        }
    }
    @Override
    public String getAccountType() {
        return "TAOBAO";
    }

    public void init(Context context, Environment environment, final IAlinkLoginCallback callback) {
        // This is MemberSDK's own Environment type, not the OpenAccount one, and it must be set
        // before init for initialisation to use it.
        MemberSDK.setEnvironment(environment);
        MemberSDK.init(context, new TaobaoInitCallback(this, callback));
    }
    @Override
    public void setInitResultCallback(IAlinkLoginCallback callback) {
        this.initCallback = callback;
    }

    @Override
    public void login(Context context, final IAlinkLoginCallback callback) {

        LoginService service = (LoginService)MemberSDK.getService(LoginService.class);
        service.auth(new TaobaoLoginCallback(this, callback));
    }
    @Override
    public void logout(Context context, final IAlinkLoginCallback callback) {
        LoginService service = (LoginService)MemberSDK.getService(LoginService.class);
        service.logout(new TaobaoLogoutCallback(this, callback));
    }

}
