/*
 * Runnable counterpart of AlinkSuccessNotifier for failures. The failure details travel in the
 * ALinkResponse rather than in a separate error object.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.alink.ALinkBusiness;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.business.alink.ALinkResponse;

public class AlinkFailureNotifier implements Runnable {

    final ALinkBusiness.ResponseListener owner;
    final ALinkRequest request;
    final ALinkResponse response;

    public AlinkFailureNotifier(ALinkBusiness.ResponseListener owner, ALinkRequest request, ALinkResponse response) {
        this.owner = owner;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // getListener() is read at run time, so a listener replaced after posting is the one that
        // gets the call.
        owner.business.getListener().onFailed(this.request, this.response);
    }
}
