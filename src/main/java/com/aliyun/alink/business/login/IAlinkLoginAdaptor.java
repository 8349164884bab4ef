package com.aliyun.alink.business.login;

import android.content.Context;

/**
 * This interface is the way to plug in login module for Alink.
 */
public interface IAlinkLoginAdaptor {

    /**
     * @deprecated set login result callback for init callback
     */
    @Deprecated
    void setInitResultCallback(IAlinkLoginCallback cb);

    /**
     * start login procedure
     *
     * @param context context for SDK
     * @param cb      callback for login result
     */
    void login(Context context, IAlinkLoginCallback cb);

    /**
     * start refresh session procedure
     *
     * @param context context
     * @param type    refresh type
     * @param cb      callback for refresh session result
     */
    void refreshSession(Context context, int type, IAlinkLoginCallback cb);

    /**
     * start logout procedure
     *
     * @param context context for SDK
     * @param cb      callback for logout result
     */
    void logout(Context context, IAlinkLoginCallback cb);

    /**
     * get current session ID
     *
     * @return current session ID
     */
    String getSessionID();

    /**
     * get current user ID
     *
     * @return current user ID
     */
    String getUserID();

    /**
     * get current user nick
     *
     * @return current user nick
     */
    String getNickName();

    /**
     * get current account's avatar url
     *
     * @return current account's avatar url
     */
    String getAvatarUrl();

    /**
     * whether login state
     *
     * @return is already login
     */
    boolean isLogin();

    /**
     * return current account type
     *
     * @return current account type
     */
    String getAccountType();

    /**
     * auto trigger refresh session procedure
     */
    int AUTO_REFRESH_SESSION = 0;

    /**
     * manually trigger refresh session procedure
     */
    int MANUALLY_REFRESH_SESSION = 1;

}
