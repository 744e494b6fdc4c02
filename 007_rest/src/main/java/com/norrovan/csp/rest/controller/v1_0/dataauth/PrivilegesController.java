/*
 * Exposes the inherited privilege endpoints at the singular path /1.0/dataauth/privilege,
 * returning JSON by default, and reports its runtime class as the implementation class.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BasePrivilegesController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/dataauth/privilege")
@Produces(MediaType.APPLICATION_JSON)
public class PrivilegesController extends BasePrivilegesController {

    /**
     * getClass follows the concrete instance, so a subclass would be reported here.
     */
    @Override
    protected Class getImplClass() {
        return this.getClass();
    }
    
}
