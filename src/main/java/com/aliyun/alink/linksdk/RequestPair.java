/*
 * Carries a request and its caller context as MTOP userData for MtopFinishWrapper.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.mtop.IMTopRequest;

public class RequestPair {
    public IMTopRequest request;
    public Object reqContext;
}
