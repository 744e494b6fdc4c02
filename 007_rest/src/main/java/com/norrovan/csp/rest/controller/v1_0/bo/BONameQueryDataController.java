/*
 * Mounts the inherited named-query data endpoints at /1.0/bo/namedquery, with no class-level
 * @Produces set.
 */
package com.norrovan.csp.rest.controller.v1_0.bo;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.bo.BaseBONameQueryDataController;

import javax.ws.rs.Path;

@ValidateAccess
@Path("/1.0/bo/namedquery")
public class BONameQueryDataController extends BaseBONameQueryDataController {
}
