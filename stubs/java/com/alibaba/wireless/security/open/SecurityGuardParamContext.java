/* Stand-in for the request-signing SDK's sign request: app key, the fields to sign and the request type. */
package com.alibaba.wireless.security.open;

import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
