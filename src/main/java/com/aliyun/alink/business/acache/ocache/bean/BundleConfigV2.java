/*
 * Configuration tree in which each entry of SDKs and of appConf.plugins describes one bundle, with
 * a nested Package of download and hash fields. BundleEntry has one constructor for Plugin and one
 * for SDK; both copy these fields and read pkg directly, so pkg must be non-null.
 */
package com.aliyun.alink.business.acache.ocache.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class BundleConfigV2 {
    // 是否强制升级的标记
    public static final int FORCE_UPDATE = 1;

    public static class Package {
        public String urlPrefix;
        public String zipUrl;
        public String md5;
        public String sha256;
        public String url;
    }
    public static class Plugin {
        public String id;
        public String ver;
        public String confId;
        public String runtime;
        public String sdkVer;
        public Package pkg;
        //1表示强制升级
        public int isRequiredNew = 0;
    }
    public static class SDK {
        public String id;
        public String ver;
        public String runtime;
        public Package pkg;
        /**
         * Kept as a string, not a boolean, and copied unchanged into BundleEntry.base.
         */
        public String base = "true";
    }

    public static class AppConf {
        public String verId;
        public List<Plugin> plugins;
    }

    public boolean ready;
    public List<SDK> SDKs;
    public AppConf appConf;
    public JSONObject hosts;
}
