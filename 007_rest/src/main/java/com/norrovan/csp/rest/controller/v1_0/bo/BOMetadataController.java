/*
 * Publishes the inherited BO metadata endpoints under /1.0/metadata/bo/, outside the /1.0/bo/
 * prefix that the data controllers use, with JSON as the class-level type.
 */
package com.norrovan.csp.rest.controller.v1_0.bo;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.bo.BaseBOMetadataController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/metadata/bo/")
@Produces(MediaType.APPLICATION_JSON)
public class BOMetadataController extends BaseBOMetadataController {

}
