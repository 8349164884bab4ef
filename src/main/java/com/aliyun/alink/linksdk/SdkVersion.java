/*
 * Holds SDK build identifiers. getVersion returns the combined string field, not the separate
 * build number or version name.
 */
package com.aliyun.alink.linksdk;

public class SdkVersion {
    private static int buildNumber = 47;
    private static String versionName = "0.2.1";
    private static String fullVersion = "0.2.1_47_201802071715";

    public static String getVersion() {
        return fullVersion;
    }
}
