/*
 * Request bean for the uc.binding.authorized.is call. It carries the API name, version, flags and
 * request context from IMTopRequest, together with authToken, udid and processMethod. It mirrors
 * the authorize-cancel request field for field and differs only in the API name suffix. Values are
 * plain fields exposed through getters and setters.
 */
package com.aliyun.alink.business.devicecenter.mtop;

import com.aliyun.alink.business.devicecenter.base.DCConfigure;
import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkUcBindingAuthorizedIsRequest implements IMTopRequest {
    /**
     * The prefix is fixed at construction. A full name passed to setAPI_NAME overrides it
     * completely.
     */
    private String API_NAME = DCConfigure.mtopPre + "uc.binding.authorized.is";
    private String VERSION = "1.0";
    /**
     * Flags default to true, and only the setters change them.
     */
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;


    private String requestContext = null;
    /**
     * authToken, udid and processMethod stay null unless a caller sets them.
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
