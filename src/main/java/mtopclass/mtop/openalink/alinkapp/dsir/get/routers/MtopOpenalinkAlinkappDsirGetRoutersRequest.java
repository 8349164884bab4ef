/*
 * Extends the same request type as its sibling class and sets the plural API name, so the API name
 * is the only difference between the two.
 */
package mtopclass.mtop.openalink.alinkapp.dsir.get.routers;

import com.aliyun.alink.business.acache.ocache.mtop.MtopAlinkAlinkappDsirGetRouterRequest;

/**
 * 全量路由和离线包配置：mtop.openalink.alinkapp.dsir.get.routers
 */
public class MtopOpenalinkAlinkappDsirGetRoutersRequest extends MtopAlinkAlinkappDsirGetRouterRequest {

    public MtopOpenalinkAlinkappDsirGetRoutersRequest() {
        setAPI_NAME("mtop.openalink.alinkapp.dsir.get.routers");
    }
}
