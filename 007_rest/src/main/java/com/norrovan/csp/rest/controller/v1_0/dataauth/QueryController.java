/*
 * Places the inherited data-auth query endpoints under the nested path /1.0/dataauth/query/facade
 * with JSON as the default, and reports its runtime class as the implementation class.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseQueryController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/dataauth/query/facade")
@Produces(MediaType.APPLICATION_JSON)
public class QueryController extends BaseQueryController {


	/**
	 * Returns the runtime class of the instance, not a fixed class literal.
	 */
	@Override
	protected Class getImplClass() {
		return this.getClass();
	}

}
