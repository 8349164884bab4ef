/* Stand-in for the gateway client library's global settings; only the environment is kept. */
package mtopsdk.mtop.global;

import mtopsdk.mtop.domain.EnvModeEnum;

public class SDKConfig {
    private static final SDKConfig instance = new SDKConfig();
    private EnvModeEnum globalEnvMode = EnvModeEnum.ONLINE;

    public static SDKConfig getInstance() {
        return instance;
    }

    public SDKConfig setGlobalEnvMode(EnvModeEnum envMode) {
        globalEnvMode = envMode;
        return this;
    }

    public EnvModeEnum getGlobalEnvMode() {
        return globalEnvMode;
    }
}
