/*
 * Login-based AuthInfo that NetChannelFactory installs for auth type 1; it holds only a fixed
 * login API name.
 */
package com.aliyun.alink.linksdk;

public class LoginAuthInfo implements AuthInfo {
    private final String loginApiName = "mtop.openalink.auth.user.login";
}
