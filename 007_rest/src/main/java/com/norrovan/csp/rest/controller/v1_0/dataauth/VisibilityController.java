/*
 * Binds the inherited visibility endpoints to /1.0/dataauth/visibilities with JSON as the default
 * response type, and reports its runtime class as the implementation class.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseVisibilityController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/1.0/dataauth/visibilities")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class VisibilityController extends BaseVisibilityController {

    /**
     * Returns the instance's runtime class, so a further subclass would report itself rather than
     * this class.
     */
    @Override
    protected Class getImplClass() {
        return this.getClass();
    }
    
}
