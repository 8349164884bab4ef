/*
 * Older configuration shape: packages.items lists Package entries, and the BundleEntry(Package)
 * constructor copies each one into a cache entry.
 */
package com.aliyun.alink.business.acache.ocache.bean;

import java.util.List;

public class BundleConfigV1 {
    public static final int FORCE_UPDATE = 1;

    public static class Package {
        public String name;
        public String version;
        /**
         * Copied into BundleEntry.zipUrl.
         */
        public String zip;
        public String md5;
        public String urlPrefix;
        public int isRequiredNew = 0;
        public int id;
    }
    public static class Packages{
        public List<Package> items;
        public String md5;
    }
    public Packages packages;
    public boolean ready;
}
