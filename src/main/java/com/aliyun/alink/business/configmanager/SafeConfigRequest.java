package com.aliyun.alink.business.configmanager;

/**
 * Wraps a request so that its exceptions never reach the fetcher thread.
 */
class SafeConfigRequest implements SimpleConfigManager.IConfigRequest {

    SimpleConfigManager.IConfigRequest request;

    public SafeConfigRequest(SimpleConfigManager.IConfigRequest request) {
        this.request = request;
    }

    @Override
    public String doRequest() {
        try {
            if (request != null) {
                return request.doRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
