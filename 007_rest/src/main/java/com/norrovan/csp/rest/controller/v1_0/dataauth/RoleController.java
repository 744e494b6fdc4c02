/*
 * Mounts the inherited role endpoints at /1.0/dataauth/role with JSON as the class-level response
 * type; the class body adds nothing.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseRoleController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/dataauth/role")
@Produces(MediaType.APPLICATION_JSON)
public class RoleController extends BaseRoleController {
}
