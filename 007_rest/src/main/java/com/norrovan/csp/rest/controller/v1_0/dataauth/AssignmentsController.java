/*
 * Binds the inherited assignment endpoints to /1.0/dataauth/assignments and reports its runtime
 * class as the implementation class.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseAssignmentsController;

import javax.ws.rs.Path;

@ValidateAccess
@Path("/1.0/dataauth/assignments")
public class AssignmentsController extends BaseAssignmentsController {

    /**
     * Returns the runtime class, so a further subclass would be reported instead of this one.
     */
    @Override
    protected Class getImplClass() {
        return this.getClass();
    }
    
}
