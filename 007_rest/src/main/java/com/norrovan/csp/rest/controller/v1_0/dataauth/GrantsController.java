/*
 * Binds the inherited grant endpoints to /1.0/dataauth/grants with JSON responses by default, and
 * overrides the implementation-class hook to return its own runtime class.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseGrantsController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/dataauth/grants")
@Produces(MediaType.APPLICATION_JSON)
public class GrantsController extends BaseGrantsController {

    /**
     * Returns the runtime class rather than a fixed literal, so a subclass would report itself.
     */
    @Override
    protected Class getImplClass() {
        return this.getClass();
    }
    
}
