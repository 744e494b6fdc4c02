/*
 * Binds the inherited delegation endpoints to /1.0/dataauth/delegations with JSON as the
 * class-level response type, and supplies its own runtime class as the implementation class.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseDelegationsController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/dataauth/delegations")
@Produces(MediaType.APPLICATION_JSON)
public class DelegationsController extends BaseDelegationsController {

	/**
	 * Because getClass is evaluated on the instance, the result follows the concrete type actually
	 * created.
	 */
	@Override
	protected Class getImplClass() {
		return this.getClass();
	}
    
}
