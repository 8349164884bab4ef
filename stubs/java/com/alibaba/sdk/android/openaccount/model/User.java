/* Stand-in for the sign-in SDK's user record. */
package com.alibaba.sdk.android.openaccount.model;

public class User {
    public String id;
    public String mobile;
    public String nick;
    public String avatarUrl;
}
