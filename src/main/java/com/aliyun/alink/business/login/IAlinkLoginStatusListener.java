package com.aliyun.alink.business.login;

/**
 * This interface is to notify the change of login status.
 */
public interface IAlinkLoginStatusListener {

    /**
     * the change of login status.
     *
     * @param isLogin is already login
     */
    void onLoginChanged(boolean isLogin);
}
