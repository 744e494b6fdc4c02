/*
 * Mounts the inherited URL-access endpoints at /1.0/dataauth/urlaccess, with no class-level
 * @Produces set.
 */
package com.norrovan.csp.rest.controller.v1_0.dataauth;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.dataauth.BaseUrlAccessController;

import javax.ws.rs.Path;

@ValidateAccess
@Path("/1.0/dataauth/urlaccess")
public class UrlAccessController extends BaseUrlAccessController {
}
