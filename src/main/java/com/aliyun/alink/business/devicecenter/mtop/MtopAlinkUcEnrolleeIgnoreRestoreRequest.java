/*
 * Request bean for the uc.enrollee.ignore.restore call. Like the ignore request, it carries
 * deviceList as one unchecked string alongside the API name, version, flags and request context.
 * Only the API name suffix differs.
 */
package com.aliyun.alink.business.devicecenter.mtop;

import com.aliyun.alink.business.devicecenter.base.DCConfigure;
import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkUcEnrolleeIgnoreRestoreRequest implements IMTopRequest {
    /**
     * The prefix is read at construction, and a full replacement name can be set with setAPI_NAME.
     */
    private String API_NAME = DCConfigure.mtopPre + "uc.enrollee.ignore.restore";
    private String VERSION = "1.0";
    /**
     * Both flags default to true.
     */
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;


    private String requestContext = null;
    /**
     * deviceList is a single string, null until set, and its format is not checked here.
     */
    private String deviceList = null;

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

    public String getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(String deviceList) {
        this.deviceList = deviceList;
    }
}
