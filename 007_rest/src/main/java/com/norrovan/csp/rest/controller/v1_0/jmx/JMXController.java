/*
 * Exposes the base JMX controller under /1.0/jmx as JSON, with access validation, and supplies its
 * own runtime class to the base.
 */
package com.norrovan.csp.rest.controller.v1_0.jmx;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.jmx.BaseJMXController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/1.0/jmx")
@Produces(MediaType.APPLICATION_JSON)
@ValidateAccess
public class JMXController extends BaseJMXController {

	@Override
	protected Class getImplClass() {
		return this.getClass();
	}
}
