/* Stand-in for the Taobao member SDK's session record. */
package com.ali.auth.third.core.model;

public class Session {
    public String openSid;
    public String openId;
    public String nick;
    public String avatarUrl;
}
