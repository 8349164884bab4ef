/*
 * Stand-in for the sign-in SDK's session: the one account of this stand-in (taken from the
 * settings in OpenAccountSDK), the session id the sign-in server handed out, and the account's
 * other info map, whose "openaccount_other_info" map holds "displayName". The user and the other
 * info are given only while logged in.
 */
package com.alibaba.sdk.android.openaccount.model;

import java.util.HashMap;
import java.util.Map;

public class OpenAccountSession {
    final User user = new User();
    final HashMap<String, Object> accountInfo = new HashMap<>();
    final Map<String, Object> otherInfo = new HashMap<>();
    volatile String sessionId;

    public OpenAccountSession(String userId, String mobile, String displayName) {
        user.id = userId;
        user.mobile = mobile;
        user.nick = displayName;
        accountInfo.put("displayName", displayName);
        otherInfo.put("openaccount_other_info", accountInfo);
    }

    public boolean isLogin() {
        return sessionId != null;
    }

    public String getUserId() {
        return isLogin() ? user.id : null;
    }

    public User getUser() {
        return isLogin() ? user : null;
    }

    public Map<String, Object> getOtherInfo() {
        return isLogin() ? otherInfo : null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void open(String sessionId) {
        this.sessionId = sessionId;
    }

    public void close() {
        this.sessionId = null;
    }

    public void setDisplayName(String displayName) {
        user.nick = displayName;
        accountInfo.put("displayName", displayName);
    }
}
