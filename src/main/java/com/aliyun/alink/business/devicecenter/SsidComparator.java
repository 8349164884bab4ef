/*
 * Orders WiFiModel entries by ssid, ignoring case; for example, "apple" sorts before "Banana". The
 * raw Comparator casts both arguments, so it can sort only lists of WiFiModel.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.phoneap.WiFiModel;

import java.util.Comparator;

class SsidComparator implements Comparator {

    final PhoneApMessageHandler owner;

    SsidComparator(PhoneApMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareSsid((WiFiModel)a, (WiFiModel)b);
    }

    public int compareSsid(final WiFiModel a, final WiFiModel b) {
        return a.ssid.compareToIgnoreCase(b.ssid);
    }
}
