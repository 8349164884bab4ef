/*
 * Mutable router settings held in one instance, published through the public static config field:
 * bone key, H5 and RN environment names, a log flag, and sub-routers by name. Defaults are an
 * empty bone key, "release" for both environments, and logging off. No member is synchronized.
 */
package com.aliyun.alink.page.pageroutor;

import java.util.HashMap;
import java.util.Map;

public class ArouterConfig {
    public static ArouterConfig config = new ArouterConfig();

    private String boneKey = "";

    private String h5Env = "release";

    private String rnEnv = "release";


    /**
     * getSubRouter() hands out this live map, so changes made through it show up here.
     */
    private Map<String, ISubRouter> subRouters = new HashMap<>();

    private boolean logEnabled = false;

    public void openLog() {
        logEnabled = true;
    }

    public boolean isLog() {
        return logEnabled;
    }

    public void setBoneKey(String boneKey) {
        this.boneKey = boneKey;
    }

    public String getBoneKey() {
        return boneKey;
    }

    public void registerSubRouter(String name, ISubRouter subRouter) {
        subRouters.put(name, subRouter);
    }

    public void unRegisterSubRouter(String name) {
        subRouters.remove(name);
    }

    public Map<String, ISubRouter> getSubRouter() {
        return subRouters;
    }

    public ISubRouter getSubRouter(String key) {
        // Returns null for an empty map as well as for an unknown key.
        return subRouters == null || subRouters.isEmpty() ? null :
            subRouters.get(key);
    }

    public void setH5Env(String h5Env) {
        this.h5Env = h5Env;
    }

    public String getH5Env() {
        return h5Env;
    }

    public void setRNEnv(String rnEnv) {
        this.rnEnv = rnEnv;
    }

    public String getRNEnv() {
        return rnEnv;
    }
}
