/*
 * Adapts an MTop request callback to a SimpleFuture. On success, the response and the future are
 * both handed to the package-config response handler. On failure, the future is set to an empty
 * string directly, so it gets a value on either outcome. Both callbacks log response.data first.
 */
package com.aliyun.alink.open;

import android.util.Log;

import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopBusiness;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.utils.PackageConfigHelper;
import com.aliyun.alink.utils.SimpleFuture;

public class PackageConfigRequestListener implements MTopBusiness.IListener {
    final PackageConfigHelper.ResponseHandler configHelper;
    final SimpleFuture future;

    public PackageConfigRequestListener(PackageConfigHelper.ResponseHandler configHelper, SimpleFuture future) {
        this.configHelper = configHelper;
        this.future = future;
    }

    @Override
    public void onSuccess(IMTopRequest request, MTopResponse response) {
        Log.i("testhelp", "bonetest s all" + response.data);
        configHelper.handleResponse(response, future);
    }

    @Override
    public void onFailed(IMTopRequest request, MTopResponse response) {
        Log.i("testhelp", "bonetest f all" + response.data);
        // An empty string, not an unset future, marks a failed request for whoever reads the
        // future.
        future.set("");
    }

    @Override
    public boolean needUISafety() {
        return true;
    }
}
