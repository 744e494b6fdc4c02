/*
 * Serves the inherited named-query metadata endpoints at /1.0/metadata/namedquery, the metadata
 * counterpart of the /1.0/bo/namedquery data path, with JSON as the class default.
 */
package com.norrovan.csp.rest.controller.v1_0.bo;

import com.norrovan.csp.common.base.util.ValidateAccess;
import com.norrovan.csp.rest.controller.bases.bo.BaseBONamedQueryMetadataController;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ValidateAccess
@Path("/1.0/metadata/namedquery")
@Produces(MediaType.APPLICATION_JSON)
public class BONamedQueryMetadataController extends BaseBONamedQueryMetadataController {
}
