/*
 * Takes the inherited router request unchanged except for the API name set in the constructor.
 */
package mtopclass.mtop.openalink.alinkapp.dsir.get.routers;

import com.aliyun.alink.business.acache.ocache.mtop.MtopAlinkAlinkappDsirGetRouterRequest;

/**
 * 单个路由配置：mtop.openalink.alinkapp.dsir.get.router
 */
public class MtopOpenalinkAlinkappDsirGetRouterRequest extends MtopAlinkAlinkappDsirGetRouterRequest {

    public MtopOpenalinkAlinkappDsirGetRouterRequest() {
        setAPI_NAME("mtop.openalink.alinkapp.dsir.get.router");
    }
}
