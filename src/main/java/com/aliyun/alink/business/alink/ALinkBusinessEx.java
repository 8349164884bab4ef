/*
 * Sends a TransitoryRequest through AlinkSenderHelper and routes the outcome to the caller's
 * IListener through an AlinkExRequestListener that is given this instance.
 */
package com.aliyun.alink.business.alink;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.linksdk.AlinkExRequestListener;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public class ALinkBusinessEx {
    public final static String TAG = ALog.makeLogTag(ALinkBusinessEx.class);


    public void request(final TransitoryRequest request, final IListener listener) {
        // The "session" option is set to "false" only when the caller has not set it, so an
        // explicit value is kept. The request and its options map must not be null.
        if (!request.getOpts().containsKey("session")) {
            request.putOpts("session", "false");
        }

        AlinkSenderHelper.getInstance().asyncSend(request, new AlinkExRequestListener(this, listener));
    }

    public interface IListener {

        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }
}
