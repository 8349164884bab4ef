/*
 * Holds an optionally configured IUserTracker and hands out a do-nothing tracker while none is
 * set, so send can be called without null checks.
 */
package com.aliyun.alink.alirn.usertracker;

import java.util.Map;

public class UserTrackerHolder {
    IUserTracker userTracker = null;

    public IUserTracker getUserTracker() {
        if (userTracker == null) {
            // A new empty tracker is created on each call and never stored, so a later
            // setUserTracker call takes effect immediately.
            return new IUserTracker() {
                @Override
                public void send(Map<String, String> map) {
                }
            };
        }
        return userTracker;
    }

    public void setUserTracker(IUserTracker userTracker) {
        this.userTracker = userTracker;
    }
}
