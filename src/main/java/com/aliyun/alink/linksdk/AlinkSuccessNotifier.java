/*
 * Runnable that delivers a captured ALinkRequest and ALinkResponse to the success method of the
 * owning business's listener, so the call can be posted as a task.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.alink.ALinkBusiness;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.business.alink.ALinkResponse;

public class AlinkSuccessNotifier implements Runnable {
    final ALinkBusiness.ResponseListener owner;
    final ALinkRequest request;
    final ALinkResponse response;

    public AlinkSuccessNotifier(ALinkBusiness.ResponseListener owner, ALinkRequest request, ALinkResponse response) {
        this.owner = owner;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // The listener is looked up when the task runs, not when it is built. Whatever listener
        // the business holds at that moment receives the call.
        owner.business.getListener().onSuccess(this.request, this.response);
    }
}
