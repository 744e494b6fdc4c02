/*
 * Mounts the inherited mobile endpoints at /1.0/bo/mobile, with no trailing slash and no
 * class-level @Produces.
 */
package com.norrovan.csp.rest.controller.v1_0.bo;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.bo.BaseBODataMobileController;

import javax.ws.rs.Path;

@ValidateAccess
@Path("/1.0/bo/mobile")
public class BODataMobileController extends BaseBODataMobileController {
}
