/* Stand-in for the device-id SDK's second entry point; it gives the same id as com.ta.utdid2.device.UTDevice. */
package com.ut.device;

import android.content.Context;

public class UTDevice {
    public static String getUtdid(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }
}
