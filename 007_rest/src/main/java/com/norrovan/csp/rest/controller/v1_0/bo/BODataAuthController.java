/*
 * Binds the inherited BO auth endpoints to /1.0/bo/auth/ with JSON responses, and reports its own
 * runtime class as the implementation class.
 */
package com.norrovan.csp.rest.controller.v1_0.bo;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.bo.BaseBODataAuthController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/bo/auth/")
@Produces(MediaType.APPLICATION_JSON)
public class BODataAuthController extends BaseBODataAuthController {

	/**
	 * Uses getClass rather than a class literal, so a further subclass would report itself
	 * instead.
	 */
	@Override
	protected Class getImplClass() {
		return this.getClass();
	}
    
}
