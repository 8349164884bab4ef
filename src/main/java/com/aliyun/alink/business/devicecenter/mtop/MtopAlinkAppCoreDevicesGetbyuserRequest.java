/*
 * Request bean for the app.core.devices.getbyuser call. It holds the API name, version, the two
 * flags and the request context required by IMTopRequest, plus an optional processMethod. Every
 * value is read and written through plain getters and setters with no validation.
 */
package com.aliyun.alink.business.devicecenter.mtop;

import com.aliyun.alink.business.devicecenter.base.DCConfigure;
import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkAppCoreDevicesGetbyuserRequest implements IMTopRequest {
    /**
     * The prefix from DCConfigure is read once, when each instance is created, so a later
     * setAPI_NAME call replaces the whole name, prefix included.
     */
    private String API_NAME = DCConfigure.mtopPre + "app.core.devices.getbyuser";
    private String VERSION = "1.0";
    /**
     * Both flags start true and stay that way unless a caller uses the setters.
     */
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    /**
     * Left null unless set, and nothing in this class reads it.
     */
    private String processMethod = null;


    private String requestContext = null;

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


    public String getProcessMethod() {
        return processMethod;
    }

    public void setProcessMethod(String processMethod) {
        this.processMethod = processMethod;
    }


    @Override
    public String getRequestContext() {
        return requestContext;
    }

    @Override
    public void setRequestContext(String requestContext) {
        this.requestContext = requestContext;
    }
}
