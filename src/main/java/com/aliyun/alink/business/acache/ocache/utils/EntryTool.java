/*
 * An entry counts as base only when its base field is exactly "true"; a null entry, "TRUE" or any
 * other value gives false.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import android.text.TextUtils;

import com.aliyun.alink.business.acache.ocache.bean.BundleEntry;

public class EntryTool {

    public static boolean isBase(BundleEntry bundleEntry){
        return bundleEntry != null && !TextUtils.isEmpty(bundleEntry.base) && "true".equals(bundleEntry.base);
    }
}
