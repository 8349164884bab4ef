package com.aliyun.alink.business.login;

/**
 * This interface is for receiving login result which determined by application.
 */
public interface IAlinkLoginCallback {

    /**
     * for receiving login successfully.
     */
    public void onSuccess();

    /**
     * for receiving login failure.
     *
     * @param code    error code
     * @param message error message
     */
    public void onFailure(int code, String message);

}
