/*
 * Maps a tracking map's EVENTID, PAGE, ARG1 and ARGS entries onto the four arguments of
 * UTBusiness.sendUTEvent. A missing key arrives as null, and a null map sends nothing.
 */
package com.aliyun.alink.open;

import com.aliyun.alink.alirn.usertracker.IUserTracker;
import com.aliyun.alink.business.ut.UTBusiness;

import java.util.Map;

/**
 * RN 的埋点交给 UTBusiness 上报
 */
public class UserTracker implements IUserTracker {
    final String appKey;

    public UserTracker(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void send(Map<String, String> map) {
        if (map != null) {
            UTBusiness.sendUTEvent(map.get("EVENTID"), map.get("PAGE"), map.get("ARG1"), map.get("ARGS"));
        }
    }
}
