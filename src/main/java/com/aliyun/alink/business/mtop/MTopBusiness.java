/*
 * Sends an MTop request bean through the SDK's sender and tells its listener the outcome.
 */
package com.aliyun.alink.business.mtop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.linksdk.MTopListener;
import com.aliyun.alink.linksdk.MTopRequestCallback;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

import java.util.HashMap;
import java.util.Map;

public class MTopBusiness {
    public interface IListener extends MTopListener {
    }

    /**
     * May stay null: the no-argument constructor leaves it unset until setListener is called.
     */
    public IListener listener;

    public MTopBusiness() {
    }

    public MTopBusiness(IListener listener) {
        this.listener = listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void request(IMTopRequest request, Object context) {
        // fastjson turns the bean's getters into keys, and the casing of a name such as
        // getAPI_NAME depends on fastjson's naming, so the lookups below try both aPI_NAME and
        // API_NAME.
        JSONObject bean = (JSONObject) JSON.toJSON(request);
        TransitoryRequest req = new TransitoryRequest();
        req.setMethod(bean.getString("aPI_NAME") != null ? bean.getString("aPI_NAME") : bean.getString("API_NAME"));
        String version = bean.getString("vERSION") != null ? bean.getString("vERSION") : bean.getString("VERSION");
        // The version goes into the options under ver, not into the params, and is left out when
        // absent.
        if (version != null) {
            req.putOpts("ver", version);
        }
        req.setInvokedContext(context);
        HashMap<String, Object> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : bean.entrySet()) {
            String key = entry.getKey();
            // Drops null values, the four naming properties in any casing, and requestContext.
            // Everything else becomes a call parameter: an add request with mac set and sn null
            // sends only mac, plus any other non-null fields.
            if (entry.getValue() != null && !key.equalsIgnoreCase("API_NAME") && !key.equalsIgnoreCase("VERSION")
                    && !key.equalsIgnoreCase("NEED_ECODE") && !key.equalsIgnoreCase("NEED_SESSION")
                    && !key.equals("requestContext")) {
                params.put(key, entry.getValue());
            }
        }
        req.setParams(params);
        // Returns at once. The callback is given both this object and the original bean.
        AlinkSenderHelper.getInstance().asyncSend(req, new MTopRequestCallback(this, request));
    }
}
