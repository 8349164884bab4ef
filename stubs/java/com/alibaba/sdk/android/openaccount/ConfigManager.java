/* Stand-in for the sign-in SDK's configuration: only the environment is kept. */
package com.alibaba.sdk.android.openaccount;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private Environment environment = Environment.ONLINE;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public Environment getEnvironment() {
        return environment;
    }
}
