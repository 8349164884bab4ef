/*
 * Request bean for the uc.binding.authtoken.get call. It holds the API name, version, flags and
 * request context needed by IMTopRequest. Its inputs are productModel and udid, plus an optional
 * processMethod. No field is validated, and each unset input remains null.
 */
package com.aliyun.alink.business.devicecenter.mtop;

import com.aliyun.alink.business.devicecenter.base.DCConfigure;
import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkUcBindingAuthtokenGetRequest implements IMTopRequest {
    /**
     * The DCConfigure prefix is read when the instance is created, and setAPI_NAME replaces the
     * whole string.
     */
    private String API_NAME = DCConfigure.mtopPre + "uc.binding.authtoken.get";
    private String VERSION = "1.0";
    /**
     * Both flags start true.
     */
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    private String processMethod = null;


    private String requestContext = null;
    /**
     * productModel and udid default to null, and the getters return whatever the setters last
     * stored.
     */
    private String productModel = null;
    private String udid = null;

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

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
