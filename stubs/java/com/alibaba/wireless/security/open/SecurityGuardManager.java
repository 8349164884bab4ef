/*
 * Stand-in for the request-signing SDK (served by no registry): signRequest gives the lower-case
 * hex HMAC-SHA256 of the "INPUT" field keyed with the app key.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static final SecurityGuardManager instance = new SecurityGuardManager();

    private final ISecureSignatureComponent signatureComp = new ISecureSignatureComponent() {
        @Override
        public String signRequest(SecurityGuardParamContext context, String authCode) throws SecException {
            if (context == null || context.appKey == null || context.paramMap == null || context.paramMap.get("INPUT") == null) {
                throw new SecException("nothing to sign");
            }
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(context.appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                byte[] sign = mac.doFinal(context.paramMap.get("INPUT").getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : sign) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                throw new SecException(e.toString());
            }
        }
    };

    /**
     * This stub ignores the context and never throws, whereas the SDK's getInstance uses the
     * context to initialise itself and can throw SecException.
     */
    public static SecurityGuardManager getInstance(Context context) throws SecException {
        return instance;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return signatureComp;
    }
}
