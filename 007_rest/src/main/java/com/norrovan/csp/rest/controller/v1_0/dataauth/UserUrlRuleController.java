/*
 * Mounts the inherited user URL-rule endpoints at /1.0/dataauth/userurlrule with JSON as the
 * default response type; the class body is empty.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseUserUrlRuleController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/dataauth/userurlrule")
@Produces(MediaType.APPLICATION_JSON)
public class UserUrlRuleController extends BaseUserUrlRuleController {
}
