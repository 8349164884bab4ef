/*
 * Process-wide registry of Typeface objects keyed by family name, trimmed and lower-cased, so
 * lookups ignore case and surrounding spaces. The map is created on the first valid install; until
 * then lookups return false or null. A default family can be set only to an installed one.
 */
package com.aliyun.alink.utils.afont;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.aliyun.alink.utils.ALog;

import java.util.HashMap;

public final class ATypefaceManager {
    private static final String TAG = "ATypefaceManager";

    private static HashMap<String, Typeface> typefaceMap = null;
    private static String defaultFamily = null;

    public static boolean install(String family, Typeface typeface) {
        boolean ret = false;
        if (null != family) {
            family = family.trim();
        }
        if (!TextUtils.isEmpty(family) && null != typeface) {
            if (null == typefaceMap) {
                typefaceMap = new HashMap<String, Typeface>();
            }
            // A family can be registered once; a later install of the same name in any case is
            // rejected and the first Typeface is kept.
            if (typefaceMap.containsKey(family.toLowerCase())) {
                ALog.e(TAG, "install(): the family '" + family + "' is already used");
            } else {
                typefaceMap.put(family.toLowerCase(), typeface);
                ret = true;
            }
        } else {
            ALog.e(TAG, "install(): bad parameter!!");
        }
        return ret;
    }

    public static boolean isInstalled(String family) {
        boolean ret = false;
        if (null != family) {
            family = family.trim().toLowerCase();
        }
        if (!TextUtils.isEmpty(family) && null != typefaceMap) {
            ret = typefaceMap.containsKey(family);
        }
        return ret;
    }

    public static Typeface getTypeface(String family) {
        Typeface ret = null;
        if (null != family) {
            family = family.trim();
        }
        if (!TextUtils.isEmpty(family) && null != typefaceMap && typefaceMap.containsKey(family.toLowerCase())) {
            ret = typefaceMap.get(family.toLowerCase());
        }
        return ret;
    }

    public static boolean setDefaultTypeface(String family) {
        boolean ret = false;
        if (isInstalled(family)) {
            // Stored as given; getTypeface trims and lower-cases it again on each read.
            defaultFamily = family;
            ret = true;
        }
        return ret;
    }

    public static Typeface getDefaultTypeface() {
        Typeface ret = null;
        if (!TextUtils.isEmpty(defaultFamily)) {
            // Null until setDefaultTypeface has succeeded.
            ret = getTypeface(defaultFamily);
        }
        return ret;
    }
}
