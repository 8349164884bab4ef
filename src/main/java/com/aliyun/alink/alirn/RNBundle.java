/*
 * Holds the parameters for loading one page. The nested Builder fills it and the getters read it
 * back; the fields are package-private, so classes in this package can also set them directly.
 */
package com.aliyun.alink.alirn;

import android.os.Bundle;

/**
 * 一个页面的捆绑信息，交给 RNContainerV2.loadBundle
 */
public class RNBundle {
    String pluginId;
    String bizUrl;
    String moduleName;
    Bundle extras;
    boolean devSupport;
    String configId;

    public String getPluginId() {
        return pluginId;
    }

    public String getBizUrl() {
        return bizUrl;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isDevSupport() {
        return devSupport;
    }

    public String getConfigId() {
        return configId;
    }

    public static class Builder {
        /**
         * The builder fills one instance in place and build() returns that same object, so setters
         * called after build(), or a second build(), change and share the same RNBundle.
         */
        RNBundle bundle = new RNBundle();

        public Builder setPluginId(String pluginId) {
            bundle.pluginId = pluginId;
            return this;
        }

        public Builder setBizUrl(String bizUrl) {
            bundle.bizUrl = bizUrl;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            bundle.moduleName = moduleName;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            bundle.extras = extras;
            return this;
        }

        public Builder setDevSupport(boolean devSupport) {
            bundle.devSupport = devSupport;
            return this;
        }

        public Builder setConfigId(String configId) {
            bundle.configId = configId;
            return this;
        }

        public RNBundle build() {
            return bundle;
        }
    }
}
