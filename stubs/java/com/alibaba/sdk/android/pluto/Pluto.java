/* Stand-in for the sign-in SDK's bean container: it hands out the sign-in SDK's services by type. */
package com.alibaba.sdk.android.pluto;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;

public class Pluto {
    public static final Pluto DEFAULT_INSTANCE = new Pluto();
    private final OauthService oauthService = new OauthService();

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        if (clazz == OauthService.class) {
            return (T) oauthService;
        }
        return OpenAccountSDK.getService(clazz);
    }
}
