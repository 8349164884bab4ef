/*
 * Tests whether a version string is at least a target version. It compares the first three
 * dot-separated numeric parts, after dropping any "-debug" suffix.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.text.TextUtils;

public class VersionTool {

    private static final String TAG = "VersionTool";

    private static final String KEY_VERSION = "alink_version";

    /**
     * An empty target always passes and an empty version fails. Example: "1.2.10" vs "1.2.9" gives
     * true, since 10 > 9; "1.2" vs "1.2.1" gives false, since the missing part counts as 0. Equal
     * versions give true, and parts past the third are ignored.
     */
    public static boolean compare(String version, String targetVersion){
        boolean result = false;
        if(TextUtils.isEmpty(targetVersion)){
            return true;
        }
        if(TextUtils.isEmpty(version)){
            return result;
        }

        if(version.endsWith("-debug")){
            // 6 is the length of "-debug".
            version = version.substring(0, version.length() - 6);
        }
        if(targetVersion.endsWith("-debug")){
            targetVersion = targetVersion.substring(0, targetVersion.length() - 6);
        }

        result = true;
        String[] vers = version.split("\\.");
        String[] tarVers = targetVersion.split("\\.");
        for(int i = 0; i < 3; i++){
            if(part(vers, i) > part(tarVers, i)){
                break;
            }
            if(part(vers, i) < part(tarVers, i)){
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Only leading digits count: "3rc1" gives 3, "rc" or a missing part gives 0. A digit run too
     * large for int makes parseInt throw NumberFormatException.
     */
    private static int part(String[] parts, int i){
        if(i >= parts.length){
            return 0;
        }
        String s = parts[i];
        int end = 0;
        while(end < s.length() && Character.isDigit(s.charAt(end))){
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }
}
