/*
 * Picks one tracker lazily and caches it in a static field. The UT, ANT and empty trackers are
 * probed in that order, and the first whose isSupport reports true is kept. Later calls return the
 * cached instance without probing again.
 */
package com.aliyun.alink.business.devicecenter.base;

import com.aliyun.alink.linksdk.tools.tracker.AntSdkTracker;
import com.aliyun.alink.linksdk.tools.tracker.EmptySdkTracker;
import com.aliyun.alink.linksdk.tools.tracker.ISDKTracker;
import com.aliyun.alink.linksdk.tools.tracker.UTSdkTracker;

public class DCTraceHelper {

    public static enum AliType {
        alinkBroadcast,
        alinkP2P,
        alinkSoftAP,
        alinkRouter,
    }

    private static ISDKTracker tracker = null;

    public static ISDKTracker getTracker() {
        if (null == tracker) {
            // UT
            UTSdkTracker utSdkTracker = new UTSdkTracker();
            if (utSdkTracker.isSupport()) {   // 判断当前环境有没有支持的类包
                tracker = utSdkTracker;
                return tracker;
            }

            // ANT
            AntSdkTracker antSdkTracker = new AntSdkTracker();
            if (antSdkTracker.isSupport()) {   // 判断当前环境有没有支持的类包
                tracker = antSdkTracker;
                return tracker;
            }

            // 空的
            EmptySdkTracker emptySdkTracker = new EmptySdkTracker();
            if (emptySdkTracker.isSupport()) {
                tracker = emptySdkTracker;
                return tracker;
            }
        }

        // If none of the three reports support, tracker stays null, so this call returns null and
        // the next call probes all three again.
        return tracker;
    }
}
