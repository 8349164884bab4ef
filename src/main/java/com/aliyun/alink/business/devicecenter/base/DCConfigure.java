/*
 * Holds fixed tag and request-name prefixes plus two mutable static settings, which start as the
 * open prefix and true.
 */
package com.aliyun.alink.business.devicecenter.base;

public final class DCConfigure {
    public static final String TagPre = "AlinkDC_";
    public static final String MtopPreAlink = "mtop.alink.";
    public static final String MtopPreOpenAlink = "mtop.openalink.";
    public static String mtopPre = MtopPreOpenAlink;
    public static boolean isOpen = true;

    public DCConfigure() {
    }

}
