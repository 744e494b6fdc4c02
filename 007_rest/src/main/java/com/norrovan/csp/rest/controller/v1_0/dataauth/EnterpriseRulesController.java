/*
 * Mounts the inherited enterprise-rule endpoints at /1.0/dataauth/enterpriserules without a
 * class-level @Produces, and names its runtime class as the implementation class.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseEnterpriseRulesController;

import javax.ws.rs.Path;

@ValidateAccess
@Path("/1.0/dataauth/enterpriserules")
public class EnterpriseRulesController extends BaseEnterpriseRulesController {

    /**
     * Returns the instance's runtime class, which is a subclass if one is instantiated.
     */
    @Override
    protected Class getImplClass() {
        return this.getClass();
    }
    
}
