/*
 * Exposes the inherited cross-app query endpoints under /1.0/bo/entquery/ and adds no behaviour of
 * its own.
 */
package com.norrovan.csp.rest.controller.v1_0.bo;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.bo.BaseBOCrossAppDataQueryController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/bo/entquery/")
@Produces(MediaType.APPLICATION_JSON)
public class BOCrossAppDataQueryController extends BaseBOCrossAppDataQueryController {
    
}
