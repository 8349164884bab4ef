/*
 * Holds one delete call as a mutable bean with a getter and setter for every property: the call's
 * name and version, two flags, and the device's model, mac and sn. A new bean has the default name
 * and version, both flags true, and null for the device fields and the request context.
 */
package com.aliyun.alink.business.devicecenter.mtop;

import com.aliyun.alink.business.devicecenter.base.DCConfigure;
import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * Request bean for the uc.enrollee.delete call, which removes one enrollee device.
 */
public class MtopAlinkUcEnrolleeDeleteRequest implements IMTopRequest {
    /**
     * The name is built from DCConfigure.mtopPre when the object is constructed. A later change to
     * mtopPre does not affect this instance, and setAPI_NAME replaces the whole string.
     */
    private String API_NAME = DCConfigure.mtopPre + "uc.enrollee.delete";
    private String VERSION = "1.0";

    /**
     * Each bean starts with both flags true until a setter changes them.
     */
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;


    /**
     * The property IMTopRequest requires; it is null until set.
     */
    private String requestContext = null;
    private String model = null;
    private String mac = null;
    private String sn = null;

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


    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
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
