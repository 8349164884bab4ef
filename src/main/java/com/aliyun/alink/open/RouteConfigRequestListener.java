package com.aliyun.alink.open;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.page.pageroutor.SingleRouteConfigHelper;

/**
 * Bridges MTop results for a single route config request to SingleRouteConfigHelper.
 */
public class RouteConfigRequestListener implements MTopBusiness.IListener {
    final SingleRouteConfigHelper helper;

    public RouteConfigRequestListener(SingleRouteConfigHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(IMTopRequest request, MTopResponse response) {
        // Success is passed on without a null check on the response.
        helper.handleResponse(response);
    }

    @Override
    public void onFailed(IMTopRequest request, MTopResponse response) {
        // A failure is only reported when there is both a response and a listener. Otherwise it
        // is dropped silently.
        if(response != null && helper.getListener() != null) {
            helper.getListener().onFail("" + response.data);
        }
    }

    @Override
    public boolean needUISafety() {
        // Asks MTopBusiness to deliver these callbacks in a UI-safe way.
        return true;
    }
}
