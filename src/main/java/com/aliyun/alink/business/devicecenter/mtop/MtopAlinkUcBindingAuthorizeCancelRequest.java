/*
 * Request bean for the uc.binding.authorize.cancel call. Besides the API name, version, flags and
 * request context required by IMTopRequest, it carries authToken, udid and processMethod inputs.
 * All of them start null and are changed only through plain setters, with no checks or defaults
 * applied.
 */
package com.aliyun.alink.business.devicecenter.mtop;

import com.aliyun.alink.business.devicecenter.base.DCConfigure;
import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkUcBindingAuthorizeCancelRequest implements IMTopRequest {
    /**
     * The DCConfigure prefix is concatenated when the instance is built. Replacing the name with
     * setAPI_NAME must therefore supply the prefix too.
     */
    private String API_NAME = DCConfigure.mtopPre + "uc.binding.authorize.cancel";
    private String VERSION = "1.0";
    /**
     * Both flags default to true and are exposed only through the is and set accessors.
     */
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;


    private String requestContext = null;
    /**
     * These three inputs stay null until set, and the getters hand back exactly what was stored.
     */
    private String authToken = null;
    private String udid = null;
    private String processMethod = null;

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }


    @Override
    public String getRequestContext() {
        return requestContext;
    }

    @Override
    public void setRequestContext(String requestContext) {
        this.requestContext = requestContext;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getProcessMethod() {
        return processMethod;
    }

    public void setProcessMethod(String processMethod) {
        this.processMethod = processMethod;
    }
}
