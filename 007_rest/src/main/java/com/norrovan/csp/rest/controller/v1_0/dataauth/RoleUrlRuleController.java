/*
 * Mounts the inherited role URL-rule endpoints at /1.0/dataauth/roleurlrule with JSON as the
 * class-level response type, and adds no members.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseRoleUrlRuleController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/dataauth/roleurlrule")
@Produces(MediaType.APPLICATION_JSON)
public class RoleUrlRuleController extends BaseRoleUrlRuleController {
}
