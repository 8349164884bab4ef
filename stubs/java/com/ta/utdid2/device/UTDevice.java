/*
 * Stand-in for the device-id SDK (served by no registry): one id per device, taken from the system
 * property "utdid" when set, else made once per process.
 */
package com.ta.utdid2.device;

import android.content.Context;

import java.util.UUID;

public class UTDevice {
    private static String utdid;

    public static synchronized String getUtdid(Context context) {
        if (utdid == null) {
            utdid = System.getProperty("utdid", UUID.randomUUID().toString().replace("-", ""));
        }
        return utdid;
    }
}
