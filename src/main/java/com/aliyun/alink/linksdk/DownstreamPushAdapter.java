/*
 * Adapts an IDownstreamCommandListener to IOnPushListener, passing every command and every topic
 * filter check straight to it, so the listener must be non-null. The given DownStreamBusiness is
 * kept in a field.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.downstream.DownStreamBusiness;
import com.aliyun.alink.business.downstream.IDownstreamCommandListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;

public class DownstreamPushAdapter implements IOnPushListener {

    final DownStreamBusiness business;
    final IDownstreamCommandListener listener;

    public DownstreamPushAdapter(DownStreamBusiness business, IDownstreamCommandListener listener) {
        this.business = business;
        this.listener = listener;
    }

    @Override
    public void onCommand(String jsonCmd) {
        listener.onCommand(jsonCmd);
    }

    @Override
    public boolean filter(String pushTopic) {
        return listener.filter(pushTopic);
    }
}
