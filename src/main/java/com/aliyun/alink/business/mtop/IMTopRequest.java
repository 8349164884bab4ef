/*
 * An MTop request bean: its API_NAME, VERSION, NEED_ECODE and NEED_SESSION properties name the
 * call, and every other property is one of its parameters.
 */
package com.aliyun.alink.business.mtop;

public interface IMTopRequest {
    String getRequestContext();

    void setRequestContext(String requestContext);
}
