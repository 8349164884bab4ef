/*
 * Holds a response: the body text in the inherited data field, an AError, the raw response object
 * and an opaque invoked-context value.
 */
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.AResponse;

public class TransitoryResponse extends AResponse {
    private AError error;
    private Object originResponseObj;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private Object invokedContext;

    public AError getError() {
        return error;
    }

    public void setError(AError error) {
        this.error = error;
    }

    /**
     * Stores the text in data, inherited from AResponse, rather than in a field of its own.
     */
    public void setResponseString(String responseStr) {
        data = responseStr;
    }

    public Object getOriginResponseObject() {
        return originResponseObj;
    }

    public void setOriginResponseObject(Object originResponseObject) {
        this.originResponseObj = originResponseObject;
    }

    public Object getInvokedContext() {
        return invokedContext;
    }

    public void setInvokedContext(Object invokedContext) {
        this.invokedContext = invokedContext;
    }
}
